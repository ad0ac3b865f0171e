/*
 * Keeps each home-screen widget's link, title and category as one small JSON string in a private
 * preferences file, keyed by the widget id as text. setupNewWidget writes that entry and
 * getWidgetSetup reads it back, so an id has settings only after setup ran for it.
 */
package com.selmeria.wsj.widget;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class AppWidgetPrefs {

    /**
     * Both methods open this same file, so reads see what setup wrote.
     */
    private static String PREFS = "widget_settings";

    public static final String WIDGET_LINK = "widget_link";
    public static final String WIDGET_TITLE = "widget_title";
    public static final String WIDGET_CATEGORY_ID = "widget_category_id";
    public static final String WIDGET_ID = "widget_id";

    public static final String WIDGET_CURRENT = "widget_current";
    public static final String WIDGET_CURRENT_DIRECTION = "widget_current_direction";

    public static void setupNewWidget(Context c, int mAppWidgetId, String widget_link, String widget_title,
            String cat_id) {

        /* Create data object; values are quoted so quotes or backslashes in them keep the JSON valid */
        String data = "{ \"widget_link\": " + JSONObject.quote(widget_link) + ", " + "\"widget_title\": "
                + JSONObject.quote(widget_title) + ", " + "\"widget_category_id\": " + JSONObject.quote(cat_id)
                + " }";

        SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Widget id 42 is stored under the key "42", replacing any earlier entry for that id.
        editor.putString(String.valueOf(mAppWidgetId), data);
        // commit writes synchronously, so the entry is saved before this method returns.
        editor.commit();
    }

    public static String getWidgetSetup(Context c, int appWidgetId) {
        SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An id never set up yields an empty string, not null and not a JSON object.
        return prefs.getString(String.valueOf(appWidgetId), "");
    }

}
