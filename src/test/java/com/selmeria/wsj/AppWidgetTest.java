package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmeria.wsj.activity.MainActivity;
import com.selmeria.wsj.activity.StoryView;
import com.selmeria.wsj.widget.AppWidget;
import com.selmeria.wsj.widget.AppWidgetConfigure;
import com.selmeria.wsj.widget.AppWidgetPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class AppWidgetTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** Runs the services that the app started, as the host would. */
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			settle();
		}
	}

	private String shown(final int widgetId, final String expected) throws Exception {
		waitFor(() -> expected.equals(text(widgetId, R.id.title)));
		return text(widgetId, R.id.title);
	}

	private String text(int widgetId, int view) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(view)).getText().toString();
	}

	private int configuredWidget() throws Exception {
		feed("/xml/rss/world_news.xml", "First", "/f", "5", "Middle", "/m", "4", "Last", "/l", "3");
		int widgetId = widgets.createWidget(AppWidget.class, R.layout.appwidget);
		Activity configure = Robolectric.buildActivity(AppWidgetConfigure.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		assertEquals(5, ((Spinner) configure.findViewById(R.id.spinner)).getAdapter().getCount());
		configure.findViewById(R.id.button_done).performClick();
		settle();
		assertEquals("WORLD", text(widgetId, R.id.widget_title));
		runServices();
		return widgetId;
	}

	@Test
	public void configuredWidgetDownloadsAndShowsTheFirstStoryWhichOpensTheApp() throws Exception {
		int widgetId = configuredWidget();
		assertEquals("First", shown(widgetId, "First"));

		widgets.getViewFor(widgetId).findViewById(R.id.main_widget).performClick();
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(AppWidget.READ_STORY, read.getAction());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, read).setup().get();
		Intent story = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoryView.class.getName(), story.getComponent().getClassName());
		assertEquals(SITE + "/f", story.getStringExtra(Data.KEY_LINK));
	}

	@Test
	public void nextAndPrevWrapAtBothEnds() throws Exception {
		int widgetId = configuredWidget();
		shown(widgetId, "First");

		widgets.getViewFor(widgetId).findViewById(R.id.prev).performClick();
		settle();
		runServices();
		assertEquals("Last", shown(widgetId, "Last"));

		widgets.getViewFor(widgetId).findViewById(R.id.next).performClick();
		settle();
		runServices();
		assertEquals("First", shown(widgetId, "First"));
	}

	@Test
	public void oneServiceDrawsEachQueuedStartOnItsOwnWidget() throws Exception {
		int first = configuredWidget(), second = configuredWidget();
		shown(first, "First");
		shown(second, "First");

		AppWidget.UpdateWidgetService service = Robolectric.setupService(AppWidget.UpdateWidgetService.class);
		service.onStartCommand(new Intent().putExtra("widget_id", first).putExtra("widget_current_direction", 1), 0, 1);
		service.onStartCommand(new Intent().putExtra("widget_id", second).putExtra("widget_current_direction", -1), 0, 2);
		assertEquals("Middle", shown(first, "Middle"));
		assertEquals("Last", shown(second, "Last"));
	}

	@Test
	public void storyWhoseImageFailsToLoadIsShownWithoutIt() throws Exception {
		file("/f", "<html><head><meta property=\"og:image\" content=\"" + SITE + "/missing.jpg\"></head></html>");
		int widgetId = configuredWidget();
		assertEquals("First", shown(widgetId, "First"));
		assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.image_wrapper).getVisibility());
	}

	@Test
	public void unknownCategoryLeavesTheWidgetUnconfigured() {
		int widgetId = widgets.createWidget(AppWidget.class, R.layout.appwidget);
		app.sendBroadcast(new Intent(AppWidget.SETTINGS_UPDATE).putExtra("widget_id", widgetId)
				.putExtra("widget_category_id", "id_unknown"));
		settle();
		assertEquals("", AppWidgetPrefs.getWidgetSetup(app, widgetId));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
