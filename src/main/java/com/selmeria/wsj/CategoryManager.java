package com.selmeria.wsj;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for the category menu parsed from the raw JSON resource. startCategorySetup must
 * run first, or the lists, prefs and mContext stay null.
 */
public class CategoryManager {

    public static Context mContext;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static String prefsKey = "cat";

    /**
     * Store all category settings and map structure for adapter usage
     */
    public static ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>> data;
    /**
     * Store all subcategory id / names / links
     */
    public static ArrayList<TreeMap<String, String>> categoryList;

    /**
     * All social media links are stored here ("SOCIAL MEDIA" group).
     */
    public static ArrayList<String> socialMedia = new ArrayList<String>();


    /**
     * Index passed to the menu adapter's getChildItem. setCurrentCategory keeps it in step with
     * the "cat" entry in prefs.
     */
    private static int currentCategoryIndex;

    /**
     * This is the selected id that will be highlighted on the first start.
     */
    public final static int INITIAL_SELECTED_CATEGORY = 3;

    public final static String KEY_CAT_TITLE = "title";
    public final static String KEY_CAT_ID = "id";
    public final static String KEY_CAT_LINK = "link";
    public final static String KEY_CAT_GROUP = "group";
    public final static String KEY_CAT_ITEM = "item";

    public final static String RESET_CATEGORY = "reset_category";

    /**
     * This is a custom label for the favorite category
     */
    public final static String FAVORITE_CATEGORY_LINK = "local:favorite";

    /**
     * Group name for social media links
     */
    public final static String KEY_GROUP_SOCIAL_MEDIA = "SOCIAL MEDIA";

    private static final String PREFS = "prefs";
    public final static String KEY_CAT_INDEX = "index";


    /**
     * Init function
     * Parses the given JSON file and create category and cat menu
     * @param context Needs context for property access
     */
    public static void startCategorySetup(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        currentCategoryIndex = loadCurrentCatFromPrefs(context);

        // Load JSON and create lists
        parseJsonConfig(loadCategoryConfig(context));
    }

    /**
     * Init current category
     * @param context Needs context for property access
     * @return currentCategoryIndex
     */
    private static int loadCurrentCatFromPrefs(Context context) {

        int index = 0;
        // Set category pre setting on the very first start of the app
        if (prefs.getInt(RESET_CATEGORY, 0) != 348) {

            // Runs only while the stored RESET_CATEGORY marker differs from 348, which is always
            // the case on the very first start. It also resets the main view to the preferred one.
            Prefs.setMainView(context, Prefs.getPreferedView());

            editor = prefs.edit();
            // Writing the marker sends every later start to the else branch, which reads the saved
            // selection.
            editor.putInt(RESET_CATEGORY, 348);
            editor.putInt(prefsKey, INITIAL_SELECTED_CATEGORY);
            editor.commit();
            index =INITIAL_SELECTED_CATEGORY;
        }// Otherwise we load the last user selection from prefs
        else {
            // Falls back to INITIAL_SELECTED_CATEGORY if no selection was ever saved.
            index = prefs.getInt(prefsKey, INITIAL_SELECTED_CATEGORY);
        }
        return index;
    }

    /**
     * Set current category index
     * @param index Index of the category
     */
    public static void setCurrentCategory(int index) {
        // commit() writes synchronously, so the new index is stored before this returns.
        editor = prefs.edit();
        editor.putInt(prefsKey, index);
        editor.commit();
        currentCategoryIndex = index;
    }

    /**
     * Get current category to select it in the dropdown list
     * @return Index of the category
     */
    public static int getCurrentCategory() {
        return currentCategoryIndex;
    }

    /**
     * Add all categories and subcategories name/link/group to one global list
     */
    private static void setCategoryList() {

        // Flattens data.get(1), the children of each group, into one list. If parsing failed, data
        // is empty and data.get(1) throws IndexOutOfBoundsException.
        categoryList = new ArrayList<TreeMap<String,String>>();
        TreeMap<String,String> entry;

        for (int i = 0; i < data.get(1).size(); i++)
        {
            // Add the top entry explicitly
            entry = new TreeMap<String, String>();
            // Placeholder at the head of each group whose values equal their own keys, e.g. "id"
            // maps to "id". It is followed by that group's children.
            entry.put(KEY_CAT_ID, KEY_CAT_ID);
            entry.put(KEY_CAT_TITLE, KEY_CAT_TITLE);
            entry.put(KEY_CAT_LINK, KEY_CAT_LINK);
            categoryList.add(entry);

            for (int k = 0; k < data.get(1).get(i).size(); k++)
            {
                entry = new TreeMap<String,String>();
                entry.put(KEY_CAT_ID, data.get(1).get(i).get(k).get(KEY_CAT_ID));
                entry.put(KEY_CAT_TITLE, data.get(1).get(i).get(k).get(KEY_CAT_TITLE));
                entry.put(KEY_CAT_LINK, data.get(1).get(i).get(k).get(KEY_CAT_LINK));
                categoryList.add(entry);
            }
        }
    }

    /**
     * Get all categories
     * @return List of all categories and subcategories
     */
    public static ArrayList<TreeMap<String,String>> getAllCategories() {
        return categoryList;
    }

    /**
     * Parses the category properties. Automatically add the local favorite category.
     * @param json Category config file
     */
    private static void parseJsonConfig(String json) {

        // IMPORTANT: data and its content need to be setted exactly like described!
        data = new ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>>();
        // Required layout: data.get(0) holds one list of group headers, and data.get(1) holds one
        // child list per group, in the same order. The favorite group is always at index 0 of
        // both.
        ArrayList<ArrayList<TreeMap<String, String>>> child_data = new ArrayList<ArrayList<TreeMap<String, String>>>();
        ArrayList<ArrayList<TreeMap<String, String>>> group_data = new ArrayList<ArrayList<TreeMap<String, String>>>();
        ArrayList<TreeMap<String, String>> group_category = new ArrayList<TreeMap<String, String>>();
        TreeMap<String, String> item_group = new TreeMap<String, String>();
        TreeMap<String, String> item_child = new TreeMap<String, String>();
        ArrayList<TreeMap<String, String>> category = new ArrayList<TreeMap<String, String>>();

        // Add Featured/My Favorites to list
        item_group.put(KEY_CAT_GROUP, mContext.getResources().getString(R.string.category_favorite).toUpperCase(Locale.US));
        group_category.add(item_group);

        // Create entry for the local favorites
        item_child.put(KEY_CAT_ID, createIdFromLink(FAVORITE_CATEGORY_LINK));
        // Hashed from a fixed link, so the favorite ID is the same on every start.
        item_child.put(KEY_CAT_TITLE, mContext.getResources().getString(R.string.category_title));
        item_child.put(KEY_CAT_LINK, FAVORITE_CATEGORY_LINK);
        category.add(item_child);
        child_data.add(category);

        // Parse JSON string an fill lists
        try {
            JSONObject jObject = new JSONObject(json);
            // Expected shape: {"config":[{"group":"...","item":[{"link":"...","title":"..."}]}]}.
            // A missing key throws JSONException.
            JSONArray jArray = jObject.getJSONArray("config");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject_temp = jArray.getJSONObject(i);

                // Transform all group names in super cool upper case style and store to list
                TreeMap<String, String> group_temp = new TreeMap<String, String>();
                group_temp.put(KEY_CAT_GROUP, jObject_temp.get(KEY_CAT_GROUP).toString().toUpperCase(Locale.US));
                group_category.add(group_temp);

                JSONArray jItem = jObject_temp.getJSONArray(KEY_CAT_ITEM);
                ArrayList<TreeMap<String, String>> category_temp = new ArrayList<TreeMap<String, String>>();

                for (int ii = 0; ii < jItem.length(); ii++) {

                    JSONObject jObject_item = jItem.getJSONObject(ii);
                    TreeMap<String, String> item_temp = new TreeMap<String, String>();

                    if (group_temp.get(KEY_CAT_GROUP).equalsIgnoreCase(KEY_GROUP_SOCIAL_MEDIA)) {
                        // socialMedia is static and not cleared here, so a second setup appends
                        // the same links again.
                        socialMedia.add(jObject_item.getString(KEY_CAT_LINK));
                    }
                    // The ID comes from the raw link, while the stored link is trimmed. Links
                    // differing only in case, punctuation or outer spaces get the same ID.
                    item_temp.put(KEY_CAT_ID, createIdFromLink(jObject_item.getString(KEY_CAT_LINK)));
                    item_temp.put(KEY_CAT_TITLE, jObject_item.getString(KEY_CAT_TITLE));
                    item_temp.put(KEY_CAT_LINK, jObject_item.getString(KEY_CAT_LINK).trim());

                    category_temp.add(item_temp);
                }

                child_data.add(category_temp);
            }

            // Final call to fill lists
            group_data.add(group_category);
            // Reached only if the whole config parsed. On JSONException data stays empty.
            data.add(group_data);
            data.add(child_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setCategoryList();
    }

    /**
     * Creates a hash code from the given link
     * @param link The link of the category from the JSON file
     * @return hashed ID in lower case letters.
     */
    private static String createIdFromLink(String link) {
        // Example: "Top-News " becomes "topnews", then "id_" plus 40 hex digits.
        // Set lower case, trim, strip all special chars and spaces
        String id = link.toLowerCase(Locale.US).replaceAll("[^A-Za-z0-9 ]", "").trim();

        try {
            // If hashing fails, the stripped link is returned without the "id_" prefix.
            id = "id_" + SHA1(id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Hash a given String with SHA1
     * @param text Any string
     * @return SHA1 hashed string
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // The text holds only [a-z0-9 ] here. ISO-8859-1 gives one byte per char, so text.length()
        // equals the byte count.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Helper function to create hash
     * @param data Bytes to convert
     * @return hex String
     */
    private static String convertToHex(byte[] data) {
        // Two lowercase hex digits per byte, high nibble first. A 20-byte SHA-1 digest gives 40
        // chars.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended before the shift, and & 0x0F keeps only the high nibble.
            // Example: (byte)0xAF gives 10, printed as 'a'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // The second pass takes the low nibble. two_halfs limits the loop to two digits
                // per byte.
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Read category config file and catch potential read file exceptions.
     * @param context
     * @return the configuration file as {@code String}
     */
    private static String loadCategoryConfig(Context context) {
        // Read byte by byte. On IOException, whatever was read so far is returned.
        InputStream inputStream = context.getResources().openRawResource(R.raw.json);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toString() decodes with the platform default charset.
        return byteArrayOutputStream.toString();
    }

}
