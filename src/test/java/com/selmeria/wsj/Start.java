/*
 * Alternates between the main looper and a paused AsyncTask executor until neither has work left,
 * then reads the views and prints them as an indented outline. It asserts nothing, so a run passes
 * unless something throws.
 */
package com.selmeria.wsj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.selmeria.wsj.activity.MainActivity;

import java.io.File;

import newssite.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (not a test): serves stubs/news/site through the news stand-in, launches MainActivity
 * in Robolectric, its host here, lets the first download finish and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The folder path is relative, so the working directory must be the one that holds
		// stubs/news/site.
		NewsServer.serve(new File("stubs/news/site"));
		PausedExecutorService background = new PausedExecutorService();
		// This must be set before the activity is built, or its first downloads would not land on
		// this executor.
		ShadowPausedAsyncTask.overrideExecutor(background);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A background task can post work to the main looper that starts further tasks, so the
		// loop repeats until a pass finds no background task left to run.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);

		System.out.println("== " + activity.getTitle() + " ==");
		System.out.println("Menu:");
		// Headers are indented by two spaces and their entries by four.
		for (int i = 0; i < Data.menuAdapter.getCount(); i++)
			System.out.println((MenuListAdapter.isParent(i) ? "  " : "    ")
					+ ((TextView) Data.menuAdapter.getView(i, null, null).findViewById(R.id.title)).getText());
		System.out.println("Stories:");
		// The story list is the first child of the story container, whether it is shown as a list
		// or a grid.
		AbsListView list = (AbsListView) ((ViewGroup) activity.findViewById(R.id.story_container)).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("    " + ((TextView) row.findViewById(R.id.title)).getText()
					+ "  (" + ((TextView) row.findViewById(R.id.date)).getText() + ")");
		}
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
		// The banner counts as shown only when it has a child and that child is visible on screen.
		System.out.println("Banner: " + (banner.getChildCount() > 0 && banner.getChildAt(0).isShown() ? "shown" : "none"));
	}
}
