/*
 * Feeds NewsAdapter the headline list fetched from the stub URL and parsed into NewsesSet, then
 * inspects the rows it builds. Most rows are built detached through getView. In the carousel test
 * the adapter is set on the ListView so the main looper can drive the auto-scrolling pager. Each
 * click test reads the intent the bare host activity was asked to start. The fixture fixes which
 * kind of row sits at each position: carousel at 0, plain news at 1, atlas at 2, ad at 3, typed
 * items at 4 to 7 and a plain link at 8.
 */
package com.ralnoro.sprb.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.AtlasActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.model.NewsesSet;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

	private Activity activity;
	private ListView list;
	/**
	 * Rebuilt in setUp. The first test replaces it with an adapter that knows the headline
	 * category.
	 */
	private NewsAdapter adapter;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		activity.setContentView(list);
		// Built with an empty map and a null category, so no category-specific layout applies to
		// these rows.
		adapter = new NewsAdapter(activity, BitmapUtilsClient.getBitmapUtils(activity), new HashMap<String, String>(), null);
		// the headline category as the news list loads it
		try (InputStream in = new URL("http://m.newsapp.example/api/a/posts.ashx?action=list&per=20&page=1&category=2117&db=lq_sp").openStream()) {
			// The \A delimiter makes the Scanner return the whole stream as one token, which is
			// the full JSON body handed to the parser.
			adapter.setList(JsonParser.parseJsonStrToBean(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), NewsesSet.class).getData());
		}
	}

	private View row(int position) {
		// A null convertView forces a fresh row on every call, so rows built earlier can never
		// carry state into later ones.
		return adapter.getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachKindOfItemGetsItsRow() {
		assertNotNull(row(0).findViewById(R.id.autoscrollviewpager));
		assertNotNull(row(0).findViewById(R.id.indicator));
		assertEquals("Council approves the school budget", text(row(1), R.id.news_item_title));
		assertEquals("Harbour at sunrise", text(row(2), R.id.atlas_title));
		// For this fixture item, the atlas row's picture strip holds three child views.
		assertEquals(3, ((android.view.ViewGroup) row(2).findViewById(R.id.atlas_ly)).getChildCount());
		assertNotNull(row(3).findViewById(R.id.fl_main));
		assertEquals(activity.getString(R.string.atlas), text(row(4), R.id.news_item_type));
		assertEquals(activity.getString(R.string.special), text(row(5), R.id.news_item_type));
		assertEquals(activity.getString(R.string.live), text(row(6), R.id.news_item_type));
		assertEquals(activity.getString(R.string.video), text(row(7), R.id.news_item_type));
		assertNotNull(row(7).findViewById(R.id.news_item_image));
		View link = row(8);
		assertEquals("Weather service: storm warning page", text(link, R.id.news_item_title));
		// The type label is hidden for the plain link, unlike positions 4 to 7, which each name
		// their kind.
		assertEquals(View.GONE, link.findViewById(R.id.news_item_type).getVisibility());
		// only list rows take the list's clicks; the carousel, atlas and ad rows take their own
		assertEquals(true, adapter.isEnabled(1));
		assertEquals(false, adapter.isEnabled(2));
		// the headline category shows its first news as a wide picture
		NewsAdapter first = adapter;
		NewsClassify headlines = new NewsClassify();
		headlines.setId("2117");
		adapter = new NewsAdapter(activity, BitmapUtilsClient.getBitmapUtils(activity), new HashMap<String, String>(), headlines);
		adapter.setList(first.getList());
		// With category id 2117, the same category the fixture URL asked for, position 1 returns a
		// view with the id imageView instead of the usual news row.
		assertEquals(R.id.imageView, row(1).getId());
	}

	@Test
	public void theCarouselTurnsByItselfAndOpensEachKind() {
		list.setAdapter(adapter);
		// Attaching the adapter and idling the looper lets the ListView lay out row 0, which holds
		// the pager and its caption.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) list.getChildAt(0).findViewById(R.id.autoscrollviewpager);
		TextView caption = (TextView) list.getChildAt(0).findViewById(R.id.autoscrollview_title);
		// Both captions show their first 18 characters followed by three dots.
		assertEquals("City opens new riv...", caption.getText().toString());
		// Six seconds of looper time moves the pager from page 0 to page 1, and the caption
		// follows the page.
		ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Spring festival in...", caption.getText().toString());

		// Clicks go to a separate detached row, so the attached pager's current page doesn't
		// matter. instantiateItem builds the page view for each index.
		ViewPager detached = (ViewPager) row(0).findViewById(R.id.autoscrollviewpager);
		Intent article = click((View) detached.getAdapter().instantiateItem(detached, 0));
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("id"));
		assertEquals("http://m.news.example/m/detail.aspx?id=101", article.getStringExtra("sharelink"));
		Intent atlas = click((View) detached.getAdapter().instantiateItem(detached, 1));
		assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
		assertEquals("102", atlas.getStringExtra("id"));
		Intent topic = click((View) detached.getAdapter().instantiateItem(detached, 2));
		assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
		// Page 2 is a topic, and its id travels under topicid rather than id.
		assertEquals("21", topic.getStringExtra("topicid"));
	}

	@Test
	public void theAtlasAndAdRowsOpenTheirItems() throws Exception {
		Intent atlas = click(row(2));
		assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
		assertEquals("107", atlas.getStringExtra("id"));
		assertEquals("Harbour at sunrise", atlas.getStringExtra("title"));

		final View ad = row(3);
		// The ad row gets its click listener only later, so the test waits for a listener before
		// tapping.
		Await.until(() -> ad.findViewById(R.id.image).hasOnClickListeners());
		// two ads: the second one is shown on top, and a tap opens it
		Intent article = click(ad.findViewById(R.id.image));
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("105", article.getStringExtra("id"));
	}

	/**
	 * Clicks the view and returns the next intent started from the host activity. It returns null
	 * if the click started none.
	 */
	private Intent click(View v) {
		v.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
