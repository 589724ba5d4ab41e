/*
 * Exercises the application object against a local stub server: the category load that fills the
 * database, the weather image download, URL building, the logged-in user store and JSON parsing.
 * The asynchronous loaders report through callbacks, so each test records what the callback said
 * and waits with Await.until before checking results. classifyOutcome folds the three branches of
 * initData into one string. The HTTP failure case sets the http.proxyPort system property to 1 for
 * a single call, expects the http branch, and restores the old value in a finally block.
 */
package com.ralnoro.sprb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.model.Weather;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WomediaApplicationTest {

	private WomediaApplication app;

	@Before
	public void setUp() throws Exception {
		// The stub server must be up before any loader runs.
		StubServer.start();
		app = (WomediaApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loadNewsClassifyFillsTheCategoryTable() throws Exception {
		// The database is set up first; the query below reads the rows that loadNewsClassify
		// stores in it.
		app.initDb();
		app.loadNewsClassify();
		assertEquals("end", classifyOutcome());
		// Only rows whose isshow is "1" are counted, sorted by orderId, so index 0 is the first
		// visible category in order.
		List<NewsClassify> shown = app.getDb().findAll(Selector.from(NewsClassify.class).where("isshow", "=", "1").orderBy("orderId"));
		assertEquals(4, shown.size());
		assertEquals("2117", shown.get(0).getId());
		assertTrue(shown.get(0).isSubscription());
	}

	@Test
	public void loadWeatherImageKeepsWeatherPicturesAndServices() throws Exception {
		// A one-element array lets the anonymous callback set a flag the test can read, since
		// captured locals must be effectively final.
		final boolean[] ended = new boolean[1];
		app.loadWeatherImage();
		app.initImageData(new WomediaApplication.WeatherImageCallback() {
			public void initImageEnd() {
				ended[0] = true;
			}

			public void initImageException() {
			}

			public void initImageHttpException() {
			}
		});
		// Both exception callbacks are empty, so a failed load never sets the flag.
		Await.until(() -> ended[0]);
		Weather weather = app.getObject(Weather.class);
		assertNotNull(weather.getCity());
		assertEquals(4, app.getFuwuList().size());
		for (String name : new String[] {"nightpic", "daypic", "weatherpic"}) {
			// File.length returns 0 for a missing file, so this fails both when a picture is
			// absent and when it is empty.
			assertTrue(name, new File(WomediaConstants.SAVE_DIR + "/download", name).length() > 0);
		}
	}

	@Test
	public void failedCategoryFetchReportsHttpException() throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("http", classifyOutcome());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * How initData reports the category load: "end", "json" or "http".
	 */
	private String classifyOutcome() throws Exception {
		// Null means no callback has fired yet, which is the condition the wait below polls.
		final String[] outcome = new String[1];
		app.initData(new WomediaApplication.InitNewsClassifyDataCallback() {
			public void initdataHttpException() {
				outcome[0] = "http";
			}

			public void initdataException() {
				outcome[0] = "json";
			}

			public void initdataEnd() {
				outcome[0] = "end";
			}
		});
		Await.until(() -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void getUrlEncodesEveryParameterAndSkipsNulls() {
		// LinkedHashMap keeps insertion order, so the expected query string lists the parameters
		// in the order they were put.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("action", "list");
		params.put("page", 2);
		// Form encoding turns the space into "+", "&" into %26, "=" into %3D and 中 into its UTF-8
		// bytes %E4%B8%AD.
		params.put("title", "a b&c=中");
		// A null value is dropped entirely, not sent as an empty parameter.
		params.put("user_id", null);
		assertEquals("http://news.example/api/a/search.ashx?action=list&page=2&title=a+b%26c%3D%E4%B8%AD",
				app.getUrl("http://news.example/api/a/search.ashx", params));
		// When the base URL already has a query, the new parameter is joined with "&" and not with
		// a second "?".
		assertEquals("http://m.example/a.ashx?db=daqing&action=list",
				app.getUrl("http://m.example/a.ashx?db=daqing", Collections.<String, Object>singletonMap("action", "list")));
	}

	@Test
	public void loggedInUserSurvivesANewLookupUntilLogout() {
		User user = JsonParser.parseJsonStrToBean("{\"user_id\":\"7\",\"user_head\":\"http://img.example/pic/u.png\"}", User.class);
		// The user stored through one Womedia lookup is read back through another made from the
		// application context, so both reach the same stored user; clearing it by class name then
		// makes getLoggedInUser return null.
		Womedia.getInstance(app).getApp().setObject(user);
		assertEquals("7", Womedia.getInstance(app.getApplicationContext()).getApp().getLoggedInUser().getUser_id());
		app.setObject(User.class.getName(), null);
		assertNull(Womedia.getInstance(app).getApp().getLoggedInUser());
	}

	@Test
	public void jsonParserAnswersNullOnMalformedInput() {
		assertNull(JsonParser.parseJsonStrToBean(null, User.class));
		// Truncated JSON yields null, not an exception; the next assertion round-trips a parsed
		// bean through parseBeanToJson and back.
		assertNull(JsonParser.parseJsonStrToBean("{\"user_id\":", User.class));
		assertEquals("7", JsonParser.parseJsonStrToBean(JsonParser.parseBeanToJson(
				JsonParser.parseJsonStrToBean("{\"user_id\":\"7\"}", User.class)), User.class).getUser_id());
	}
}
