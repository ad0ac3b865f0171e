/*
 * A content provider keeps stories in SQLite, with one table per category whose name is the
 * category id: query takes it from the selection argument, insert from the last path segment of
 * the URI, and update from the id value inside the content values. Each URI path maps to a code
 * that picks a SELECT statement; a category table is created on demand before it is read or
 * written. Inserts cap each table by dropping a non-favorite row and skip stories whose link is
 * already stored. Updates change exactly one column of the row whose link equals the selection.
 */
package com.selmeria.wsj;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DatabaseConnector extends ContentProvider {
	

	private DatabaseOpenHelper database;
	public static final String DB_NAME = "com.selmeria.wsj";
    private static final int DB_VERSION = 7;
	
	// Order is important: cursors read the columns by index
	public static final String DB_CREATE_TABLE = "(_id INTEGER PRIMARY KEY,"
			+ "link TEXT,"
			+ "title TEXT,"
			+ "description TEXT, "
			+ "date TEXT, "
			+ "image TEXT, "
			+ "favorite TEXT, "
			+ "content TEXT)";
	
	// content://com.selmeria.wsj.contentprovider
	private static final String AUTHORITY = "com.selmeria.wsj.contentprovider";
	/**
	 * Paths under this authority, such as "stories" or "favorites", are matched by sURIMatcher
	 * below.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	// Uri identifiers
	public static final int COUNT = 110;
	public static final int STORIES = 111;
	public static final int IMAGES = 112;
	public static final int FAVORITES = 113;
	
	// Uri strings
	public static final String GET_COUNT = "count";
	public static final String GET_STORIES = "stories";	
	public static final String GET_IMAGES = "images";	
	public static final String GET_FAVORITES = "favorites";	
	
	
	/**
	 * Unmatched URIs yield NO_MATCH, which query turns into an IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
	      UriMatcher.NO_MATCH);
	
	// all Uris which can be matched
	  static {
	    sURIMatcher.addURI(AUTHORITY, GET_COUNT, COUNT);
	    sURIMatcher.addURI(AUTHORITY, GET_STORIES, STORIES); // All stories of a category
	    sURIMatcher.addURI(AUTHORITY, GET_IMAGES, IMAGES); // All stories which don't have an image
	    sURIMatcher.addURI(AUTHORITY, GET_FAVORITES, FAVORITES); // All stories which are marked as favorite
	  }
	

	@Override
	public boolean onCreate() {
		database = new DatabaseOpenHelper(getContext(), DB_NAME, null,
				DB_VERSION);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// The writable handle is needed even for reads because the table may have to be created
		// first.
		SQLiteDatabase writable = database.getWritableDatabase();
		String selectionClause = null;
		// Table names are wrapped in double quotes with inner quotes doubled, so for example a"b
		// becomes "a""b" and is read as one identifier.
		String table = quoteTableName(selection);
		
		// An unknown URI throws before any table is created.
		switch (sURIMatcher.match(uri)) {
	        
		case COUNT:
			selectionClause = "SELECT COUNT(*) FROM " + table;
			break;
		case STORIES:
			selectionClause = "SELECT " + " * FROM " + table;
			break;
		case IMAGES:
			selectionClause = "SELECT " + "* FROM " + table + " WHERE image=''";
			break;
		case FAVORITES:
			selectionClause = "SELECT " + "* FROM " + table + " WHERE favorite='true'";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
		
		// Make sure the category table exists
		createTableName(writable, selection);
		
        // The selection only names the table; projection, selectionArgs and sortOrder are not
        // applied, so every column comes back in table order.
        Cursor cursor = writable.rawQuery(selectionClause, null);
        return cursor;
	}
	
    private void createTableName(SQLiteDatabase db, String selection) {

        String startTableQuery = "CREATE TABLE IF NOT EXISTS " + quoteTableName(selection) 
                + DB_CREATE_TABLE ;        
        db.execSQL(startTableQuery);
    }

    private static String quoteTableName(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
	    
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		SQLiteDatabase writable = database.getWritableDatabase();

		String category_id = uri.getLastPathSegment();
        createTableName(writable, category_id);
		String table = quoteTableName(category_id);
	
		// All rows are read here just to count them against Config.DB_MAX_ENTRIES.
		Cursor cursor = writable.rawQuery("SELECT * FROM " + table, null);
		
		// Keep the number of items per category small by removing one non favorite item
		if (cursor.getCount() > Config.DB_MAX_ENTRIES) { // Not more than DB_MAX_ENTRIES entries
			
			// Rows are scanned in table order and the first one flagged "false" is deleted, so
			// favorites survive; with 100 rows and a cap of 99, one row goes before the new one is
			// added.
			if (cursor.moveToFirst()) {
				do {
					
					if (cursor.getCount() <= Config.DB_MAX_ENTRIES)
						break;
					
					if (cursor.getString(cursor.getColumnIndex(Data.KEY_FAVORITE)).equals("false")) {
						long itemId =  cursor.getLong(cursor.getColumnIndex("_id"));
						writable.delete(table, "_id=" + itemId, null);
						break;
					}
					
				} while (cursor.moveToNext());
			}
			

		}

		cursor.close();
		
		// Add entry
		cursor = writable.rawQuery("SELECT * FROM " + table + " WHERE " + Data.KEY_LINK + " = ?",
				new String[] { String.valueOf(v.getAsString(Data.KEY_LINK)) });
				
		// A story whose link is already stored is not inserted again, so its saved favorite flag
		// and content stay as they are.
		if (!cursor.moveToFirst()) {
		   writable.insert(table, null, v);		
		}
		
		
		cursor.close();
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues v, String selection,
			String[] selectionArgs) {


		SQLiteDatabase writable = database.getWritableDatabase();

		
		// Only one column changes per call, in the priority image, then content, then favorite.
		ContentValues cv = new ContentValues();
		
		String bool_value;
		
		// Add image
		if(v.containsKey(Data.KEY_IMAGE)){
			cv.put(Data.KEY_IMAGE, v.getAsString(Data.KEY_IMAGE));
		}
		// Add content
		else if(v.containsKey(Data.KEY_CONTENT)){
			cv.put(Data.KEY_CONTENT, v.getAsString(Data.KEY_CONTENT));
		}
		else // else switch favorite state
		{
			// The caller passes the current flag; "true" becomes "false" and any other value
			// becomes "true".
			if(v.getAsString(Data.KEY_FAVORITE).equals("true"))
				bool_value = "false";
			else
				bool_value = "true";
			
			cv.put(Data.KEY_FAVORITE, bool_value);
		}
		
		
		
		// The table comes from the category id in the values and the row is matched by link, taken
		// from the selection.
		writable.update(quoteTableName(v.getAsString(CategoryManager.KEY_CAT_ID)), cv, Data.KEY_LINK + "=?",
				new String[] { String.valueOf(selection) });
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

}
