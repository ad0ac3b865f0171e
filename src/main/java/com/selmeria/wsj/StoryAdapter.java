/*
 * Supplies the rows of the main story list, where each story is a map of string fields such as
 * title, date, link, image and favorite. The constructor picks the list to show, optionally
 * narrowed to favorites. It publishes that list in the static data field and sets the Utils flags
 * that the caller reads right after. getView then inflates or recycles a gallery or list row
 * according to the main-view preference, fills its text, starts the thumbnail load and tags the
 * row with the story's details for later click handling.
 */
package com.selmeria.wsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmeria.wsj.activity.MainActivity;

import java.util.ArrayList;
import java.util.TreeMap;

public class StoryAdapter extends BaseAdapter {
    /**
     * Static, so the list picked by the latest constructor call is what every instance, getUrl and
     * getTitle read; positions index this list, which may be the favorites subset rather than the
     * full story list.
     */
    public static ArrayList<TreeMap<String, String>> data;
    private Activity activity;
    private LayoutInflater inflater=null;
    private View vi;
    private ImageView image, bookmark;
    private TextView title, date, description; 
    private String image_url;
    ArrayList<TreeMap<String, String>> filtered_favorites;
    public ArrayList<View> views; 

    /**
     * With newFilter set and favorites-only mode on, keeps only the stories whose favorite value
     * is "true"; with newFilter false the mode is switched off. Every story map needs a favorite
     * value, as equals is called on it.
     */
    public StoryAdapter(Activity activity, ArrayList<TreeMap<String, String>> storyData, boolean newFilter) {
        views = new ArrayList<View>();
    	if(newFilter)
    	{
	    	if(Utils.showFavoriteOnly){
	    		filtered_favorites = new ArrayList<TreeMap<String,String>>();
				for(int i=0;i<storyData.size();i++){
					TreeMap<String,String> map_tmp = storyData.get(i);
					if(map_tmp.get("favorite").equals("true"))
						filtered_favorites.add(map_tmp);
				}
				// With no favorites, the full list is kept, the mode is switched back off and
				// reloadAdapter is cleared so hitBookmarkButton leaves the current view alone.
				if(filtered_favorites.size()==0)
				{
					data = storyData;
					Utils.showFavoriteOnly = false;
					Utils.reloadAdapter = false;
					Toast.makeText(activity,activity.getResources().getString(R.string.no_favorite_items), Toast.LENGTH_LONG).show();
				}
				else {
					data = filtered_favorites;
					Utils.reloadAdapter = true;
				}
	    	}
	    	else
	    	{
	    		data = storyData;
	    		Utils.reloadAdapter = true;
	    	}
    	}
    	else
    	{
    		Utils.showFavoriteOnly = false;
            data = storyData;
            Utils.reloadAdapter = true;
    	}
        this.activity = activity;    	

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Callers reach story fields through getUrl, getTitle or the row tags instead.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public String getUrl (int index)
    {
    	return data.get(index).get("link");
    } 
    public String getTitle (int index){
    	return data.get(index).get("title");
    }
    @SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
    	int master_text_size = Prefs.getMasterTextSize();
        vi=convertView;
        if (Prefs.getMainView() == Prefs.GALLERY_VIEW)
        {
	        if(vi==null){
	        	vi = inflater.inflate(R.layout.list_story_row_gallery, null);
	        }
	  
	        image = (ImageView) vi.findViewById(R.id.imageThumb);       
	        bookmark = (ImageView) vi.findViewById(R.id.image_bookmark);
	        title = (TextView)vi.findViewById(R.id.title);
	        date = (TextView)vi.findViewById(R.id.date);
	        int spacing = (int) MainActivity.mContext.getResources().getDimension(R.dimen.image_thumb_margin);
	        // Two thumbnails share the screen width less three margins, at 70% of that width in
	        // height: a 1080 px screen with 12 px spacing gives w = (1080 - 36) / 2 = 522 and h =
	        // 365.
	        int w = (Utils.screenWidth-(spacing*3))/2;
	        int h = (int) (w*0.7);
	        image.getLayoutParams().height = h;
	        image.getLayoutParams().width = w;
	        
	        int max_number_of_lines = 3;
	        if(master_text_size>13)
	        	max_number_of_lines = 3;
	        else
	        	max_number_of_lines = 2;
	        title.setMaxLines(max_number_of_lines);
	        title.setTextSize(master_text_size);
	        
        }
        else if (Prefs.getMainView() == Prefs.LIST_VIEW)
        {
	        if(vi==null){
	        	vi = inflater.inflate(R.layout.list_story_row_list, null);
	        }
	        image = (ImageView) vi.findViewById(R.id.imageThumb);       
	        bookmark = (ImageView) vi.findViewById(R.id.image_bookmark);
	        title = (TextView)vi.findViewById(R.id.title);
	        date = (TextView)vi.findViewById(R.id.date);
	        description = (TextView)vi.findViewById(R.id.description);
	        description.setText(data.get(position).get("description"));
	        
	        int range = 22;
	        // 22 / 5 is 4 in integer division, so description lines are the text size / 4 with a
	        // floor of 2: size 16 gives 4 lines, size 6 gives 2.
	        int step = range/5;
	        int max_number_of_lines = master_text_size/step;
	        if(max_number_of_lines<2)
	        	max_number_of_lines = 2;
	        description.setMaxLines(max_number_of_lines);	        
	        description.setTextSize(master_text_size);
	        
	        max_number_of_lines = 4;
	        // A text size whose quarter exceeds 2 gets two title lines, otherwise one: size 16
	        // gives 16 / 4 = 4, so two lines; size 8 gives 2, so one line.
	        max_number_of_lines = master_text_size/max_number_of_lines;
	        if(max_number_of_lines>2)
	        	max_number_of_lines = 2;
	        else
	        	max_number_of_lines = 1;
	        title.setMaxLines(max_number_of_lines);
        }
 
        title.setText(data.get(position).get("title"));
        date.setText(FormatDate.convertEpochToReadableString(data.get(position).get("date")));
        if(data.get(position).get("favorite").equals("true"))
        	bookmark.setVisibility(View.VISIBLE);
        else
        	bookmark.setVisibility(View.GONE);
        
        title.setTextSize(Prefs.getMasterTextSize());
        // Three quarters of the title size, e.g. 12 for 16.
        date.setTextSize((float) (Prefs.getMasterTextSize()*.75));

        //Fetch the image url
        image_url = data.get(position).get("image");

        //Display the image using image loader    
        if (image_url.length()!=0)
        	ImageLoader.getInstance().displayImage(image_url, image);
        else {
        	// A recycled row drops the image, and any pending load, of the story it showed before.
        	ImageLoader.getInstance().cancelDisplayTask(image);
        	image.setImageDrawable(null);
        }

		// Lets click handlers read the story's favorite flag, link, category and position straight
		// from the row without asking the adapter.
		vi.setTag(R.id.id_view_favorite,data.get(position).get("favorite"));
	  	vi.setTag(R.id.id_view_storylink,data.get(position).get("link"));
	  	vi.setTag(R.id.id_view_category,data.get(position).get("category"));
	    vi.setTag(R.id.id_view_index,String.valueOf(position));
	    
	    // The contains check keeps a recycled row from being listed twice.
	    if(!views.contains(vi)) 
	    	views.add(vi);

        return vi;
    }
}
