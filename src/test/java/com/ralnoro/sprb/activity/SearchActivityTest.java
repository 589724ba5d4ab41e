/*
 * Drives SearchActivity: the keyword in search_et, sent by clicking search_tv, fills the
 * pull-to-refresh list through NewsAdapter, and tapping a result opens its detail screen. setUp
 * unwraps the adapter from the HeaderViewListAdapter, because the list carries a header row.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.NewsAdapter;
import com.ralnoro.sprb.model.ReadNews;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity activity;
	private ListView list;
	private NewsAdapter adapter;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		adapter = (NewsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void search(String keyword) {
		((EditText) activity.findViewById(R.id.search_et)).setText(keyword);
		activity.findViewById(R.id.search_tv).performClick();
	}

	@Test
	public void aKeywordListsTheMatchingItemsAndATapOpensAndMarksRead() throws Exception {
		search("marathon");
		Await.until(() -> adapter.getCount() > 0);
		// The keyword matches two items. The empty picture is hidden once results are listed.
		assertEquals(2, adapter.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.load_null_image).getVisibility());
		TextView title = (TextView) adapter.getView(0, null, list).findViewById(R.id.news_item_title);
		assertEquals("Live: marathon day", title.getText().toString());

		// Position 1 is the first result because the header takes position 0. That item opens
		// LiveActivity with its category, article id and live URL as extras.
		list.performItemClick(null, 1, 1);
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));
		assertEquals("110", live.getStringExtra("articleId"));
		assertEquals("http://m.news.example/m/zhibo.aspx?category=11", live.getStringExtra("ali_url"));
		// Marking as read happens asynchronously, so the test waits for a ReadNews row with id
		// "110" in the app database. A freshly built row view then shows the title in darker_gray.
		Await.until(() -> Womedia.getInstance(activity).getApp().getDb().findById(ReadNews.class, "110") != null);
		title = (TextView) adapter.getView(0, null, list).findViewById(R.id.news_item_title);
		assertEquals(activity.getResources().getColor(R.color.darker_gray), title.getCurrentTextColor());

		search("tram");
		// The old results stay in the adapter until the new reply lands, so the test waits for a
		// count of exactly 1 before tapping.
		Await.until(() -> adapter.getCount() == 1);
		list.performItemClick(null, 1, 1);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(XfiveActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("126", video.getStringExtra("id"));
	}

	@Test
	public void anEmptyKeywordSendsNothing() throws Exception {
		search("");
		// A fixed 300 ms sleep plus idling the main looper give any request time to land. A null
		// list and a visible empty picture then show that no search ran.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(adapter.getList());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.load_null_image).getVisibility());
	}
}
