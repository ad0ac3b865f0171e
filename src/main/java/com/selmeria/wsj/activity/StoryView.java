package com.selmeria.wsj.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.selmeria.wsj.CustomViewPager;
import com.selmeria.wsj.Data;
import com.selmeria.wsj.HTML5WebView;
import com.selmeria.wsj.MoPub;
import com.selmeria.wsj.R;
import com.selmeria.wsj.Utils;

/**
 * Shows the stories of the current list one page each, opened at story_index. A story that is not
 * in the list (opened from the widget) gets a single page with its link.
 */
public class StoryView extends SherlockFragmentActivity {

	/**
	 * True while StoryView is on screen.
	 */
	public static boolean fullWebView = false;

	private CustomViewPager mPager;
	private GestureDetector mTapDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A tap on the page hides or shows the action bar
		mTapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (Utils.isActionBarVisible(StoryView.this))
					Utils.hideActionBar(StoryView.this);
				else
					Utils.showActionBar(StoryView.this);
				return false;
			}
		});

		int index = getIntent().getIntExtra(Data.KEY_INDEX, -1);
		String link = getIntent().getStringExtra(Data.KEY_LINK);
		boolean inList = Data.storyAdapter != null && index >= 0 && index < Data.storyAdapter.getCount();

		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new StoryPagerAdapter(inList ? null : link));
		if (inList)
			mPager.setCurrentItem(index);

		Utils.showLoading(this);
		MoPub.requestAd(this, (FrameLayout) findViewById(R.id.banner));
	}

	@Override
	protected void onResume() {
		super.onResume();
		fullWebView = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		fullWebView = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.story, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Utils.hitHomeButon(this);
			return true;
		case R.id.menu_refresh:
			Utils.hitRefreshButton(this, (HTML5WebView) mPager.findViewWithTag(mPager.getCurrentItem()));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * One HTML5WebView a story; a link of its own means one page for that link.
	 */
	private class StoryPagerAdapter extends PagerAdapter {

		private String mLink;

		StoryPagerAdapter(String link) {
			mLink = link;
		}

		@Override
		public int getCount() {
			return mLink != null ? 1 : Data.storyAdapter.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HTML5WebView webView = new HTML5WebView(StoryView.this);
			webView.setTag(position);
			webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					mTapDetector.onTouchEvent(event);
					return false;
				}
			});

			if (mLink != null)
				Utils.loadWebUrl(StoryView.this, webView, mLink);
			else
				Utils.loadWebUrl(StoryView.this, webView, position);

			container.addView(webView);
			return webView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
