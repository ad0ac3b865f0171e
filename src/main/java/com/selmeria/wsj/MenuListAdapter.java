/*
 * Shows the side menu as one flat list in which each group header is followed by its children.
 * Groups come from data[0][0] and the per-group child lists from data[1]. Both are kept in static
 * fields, so a newer adapter replaces what older ones read. Each position helper walks the groups
 * from the top to map a flat position to a group and child.
 */
package com.selmeria.wsj;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

public class MenuListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>> data;
	private static LayoutInflater inflater=null;
	private static ArrayList<TreeMap<String, String>> parent;
	private static ArrayList<ArrayList<TreeMap<String, String>>> child;


	public MenuListAdapter(Activity a, ArrayList<ArrayList<ArrayList<TreeMap<String, String>>>> d) {
		activity = a;
		data=d;
		parent = data.get(0).get(0);
		child = data.get(1);
		inflater = activity.getLayoutInflater();
	}

	/**
	 * The total is headers plus children; for example, groups with 2 and 3 children give 2 + 5 =
	 * 7.
	 */
	public int getCount() {
		int size = 0;
		size+=getParentCount();
		for (int n=0;n<getParentCount();n++)
			size+=getChildNthCount(n);

		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi;
		// convertView is never reused, so a new row is inflated on each call.
		if (isParent(position)==true) {
			vi = inflater.inflate(R.layout.menu_row_header, null);
			TextView text=(TextView)vi.findViewById(R.id.title);
			text.setText(getParentItem(position).get("group"));
		}
		else {
			vi = inflater.inflate(R.layout.menu_row_item, null);
			
			// The current category is compared against the flat position, which counts headers
			// too.
			if(CategoryManager.getCurrentCategory() == position) {
				vi.setBackgroundResource(R.drawable.menu_item_selected);
			}
			TextView text=(TextView)vi.findViewById(R.id.title);
			text.setText(getChildItem(position).get("title"));
		}
		return vi;
	}

	@Override
	public boolean isEnabled(int position)
	{
		if (isParent(position)==true)
			return false;
		return true;
	}

	/**
	 * Method which returns the amount of groups
	 * @return amount of groups
	 */
	public int getParentCount() {
		return parent.size();
	}

	/**
	 * Method which returns the amount of children in the nth-group
	 *
	 */
	public static int getChildNthCount(int n) {
		return child.get(n).size();
	}

	/**
	 * Method which says if a position is a group or not
	 *
	 */
	public static boolean isParent(int position) {
		int childCount=0;
		int groupPosition=0;

		// The loop skips each group that lies wholly before position. With child counts 2 and 3,
		// position 4 passes group 0 (4 > 0+0+2) and stops at group 1 (4 <= 1+2+3). Since 4 != 2+1,
		// it is a child. The position must be below getCount().
		while (position>groupPosition+childCount+getChildNthCount(groupPosition)) {
			childCount+=getChildNthCount(groupPosition);
			groupPosition++;
		}

		return position==childCount+groupPosition;
	}

	/**
	 * Method which returns a group child, using a global position in the list
	 *
	 */
	public static TreeMap<String, String> getChildItem(int position) {
		int childCount=0;
		int groupPosition=0;

		while (position>groupPosition+childCount+getChildNthCount(groupPosition)) {
			childCount+=getChildNthCount(groupPosition);
			groupPosition++;
		}

		// The index subtracts earlier children, earlier headers and this group's own header, so
		// position 4 gives child.get(1).get(4-2-1-1), the first child of group 1.
		return child.get(groupPosition).get(position-childCount-groupPosition-1);
	}

	/**
	 * Method which returns a group, using a global position in the list
	 *
	 */
	public TreeMap<String, String> getParentItem(int position) {
		int childCount=0;
		int groupPosition=0;

		while (position>groupPosition+childCount+getChildNthCount(groupPosition)) {
			childCount+=getChildNthCount(groupPosition);
			groupPosition++;
		}

		return parent.get(groupPosition);
	}
	
	
}
