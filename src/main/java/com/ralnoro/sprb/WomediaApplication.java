/*
 * Builds encoded request URLs, opens the xUtils database on first use, keeps objects as JSON in
 * private preferences, and runs two startup loads: news categories into the database, and weather
 * with its pictures plus the services list. Each load has a state field, where 0 means not
 * started, and a single waiting callback. initData or initImageData starts the load or waits for
 * it, and classifyEnded or weatherEnded stores the result and delivers it once. A screen that asks
 * after a load has finished gets the stored result at once, without a new request.
 */
package com.ralnoro.sprb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.sprb.model.Fuwu;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.model.Weather;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: request URLs, the database, the logged-in user and other kept objects, and the
 * news categories, weather and services loaded while the splash shows.
 */
public class WomediaApplication extends Application {

	/**
	 * EXCEPTION covers server error codes, bad JSON and database errors. HTTP_EXCEPTION covers
	 * request and download failures.
	 */
	private static final int LOADING = 1, END = 2, EXCEPTION = 3, HTTP_EXCEPTION = 4;

	private DbUtils db;
	private DisplayMetrics metric;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Null until a weather load parses an apply block, then replaced as a whole.
	 */
	private List<Fuwu> fuwuList;

	private int classifyState;
	/**
	 * Only one callback waits per load, so a second initData before the result replaces the first,
	 * which then hears nothing.
	 */
	private InitNewsClassifyDataCallback classifyCallback;
	private int weatherState;
	private WeatherImageCallback weatherCallback;

	public interface InitNewsClassifyDataCallback {
		void initdataHttpException();

		void initdataException();

		void initdataEnd();
	}

	public interface WeatherImageCallback {
		void initImageEnd();

		void initImageException();

		void initImageHttpException();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		metric = getResources().getDisplayMetrics();
	}

	/**
	 * base with params as its query, URL-encoded; null values are left out.
	 */
	public String getUrl(String base, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(base);
		// The first kept pair joins with '?' unless base already has a query, in which case it
		// uses '&'. For example, base u?a=1 with k mapped to "x y" gives u?a=1&k=x+y. Pairs follow
		// the map's iteration order.
		char sep = base.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// A null value is skipped without using up the separator.
			if (e.getValue() == null) {
				continue;
			}
			try {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}
			sep = '&';
		}
		return sb.toString();
	}

	public void initDb() {
		// The database is created only on the first call; getDb always goes through here.
		if (db == null) {
			db = DbUtils.create(this, "sprb.db");
		}
	}

	public DbUtils getDb() {
		initDb();
		return db;
	}

	private SharedPreferences objects() {
		return getSharedPreferences("sprb_objects", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps value across restarts under key; null removes it (so the user logs out).
	 */
	public void setObject(String key, Object value) {
		if (value == null) {
			objects().edit().remove(key).apply();
		} else {
			objects().edit().putString(key, JsonParser.parseBeanToJson(value)).apply();
		}
	}

	/**
	 * Keeps value under its class name.
	 */
	public void setObject(Object value) {
		// value must not be null, because its runtime class names the key. A subclass instance is
		// stored under its own class name, so getObject must be asked with that class.
		setObject(value.getClass().getName(), value);
	}

	public <T> T getObject(Class<T> clazz) {
		return JsonParser.parseJsonStrToBean(objects().getString(clazz.getName(), null), clazz);
	}

	/**
	 * The logged-in user, or null.
	 */
	public User getLoggedInUser() {
		return getObject(User.class);
	}

	public DisplayMetrics getMetric() {
		return metric;
	}

	public void setMetric(DisplayMetrics metric) {
		this.metric = metric;
	}

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * 1 when there is no network, 0 otherwise.
	 */
	public int checkNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reading the active network needs the ACCESS_NETWORK_STATE permission. A network that
		// exists but is not connected also yields 1.
		return info != null && info.isConnected() ? 0 : 1;
	}

	public List<Fuwu> getFuwuList() {
		return fuwuList;
	}

	/**
	 * The name of the process with this pid, or null.
	 */
	public static String getProcessName(int pid) {
		File cmdline = new File("/proc/" + pid + "/cmdline");
		// cmdline separates arguments with NUL bytes. One read takes at most 256 bytes and the
		// scan stops at the first NUL, so only the first argument is kept. For example, a.b:c
		// followed by a NUL and other arguments gives a.b:c.
		byte[] data = new byte[256];
		try (FileInputStream in = new FileInputStream(cmdline)) {
			int n = in.read(data);
			if (n <= 0) {
				return null;
			}
			int end = 0;
			while (end < n && data[end] != 0) {
				end++;
			}
			return new String(data, 0, end, "UTF-8").trim();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Fetches the news categories into the NewsClassify table. A category already kept keeps the
	 * user's order and subscription; a new one comes subscribed, in the server's order.
	 */
	public void loadNewsClassify() {
		// The state is set before sending, so an initData that arrives mid-request waits instead
		// of starting a second load.
		classifyState = LOADING;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("db", "lq_sp");
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				getUrl("http://m.newsapp.example/api/a/category.ashx", params), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// A nonzero error field counts as EXCEPTION, not HTTP_EXCEPTION.
							if (json.getInt("error") != 0) {
								classifyEnded(EXCEPTION);
								return;
							}
							JSONArray data = json.getJSONArray("data");
							DbUtils db = getDb();
							for (int i = 0; i < data.length(); i++) {
								NewsClassify classify = JsonParser.parseJsonStrToBean(data.getString(i), NewsClassify.class);
								// A kept row also keeps its lastTime. For example, server id 7
								// with order 3 over a kept id 7 with order 1 and no subscription
								// saves order 1 and no subscription. Rows the server no longer
								// lists stay in the table.
								NewsClassify old = db.findById(NewsClassify.class, classify.getId());
								if (old != null) {
									classify.setOrderId(old.getOrderId());
									classify.setSubscription(old.isSubscription());
									classify.setLastTime(old.getLastTime());
								} else {
									classify.setSubscription(true);
								}
								// Rows are saved one by one, so a DbException part way through
								// keeps the rows already saved and ends with EXCEPTION.
								db.saveOrUpdate(classify);
							}
							classifyEnded(END);
						} catch (JSONException e) {
							classifyEnded(EXCEPTION);
						} catch (DbException e) {
							classifyEnded(EXCEPTION);
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						classifyEnded(HTTP_EXCEPTION);
					}
				});
	}

	/**
	 * Tells callback how loading the categories ended, at once when it has, else when it does.
	 */
	public void initData(InitNewsClassifyDataCallback callback) {
		classifyCallback = callback;
		if (classifyState == 0) {
			loadNewsClassify();
		} else if (classifyState != LOADING) {
			classifyEnded(classifyState);
		}
	}

	private void classifyEnded(int state) {
		// The state is recorded even when no callback waits, so a later initData can replay it.
		// The callback is cleared before it is called, so it fires only once.
		classifyState = state;
		InitNewsClassifyDataCallback callback = classifyCallback;
		if (callback == null) {
			return;
		}
		classifyCallback = null;
		if (state == END) {
			callback.initdataEnd();
		} else if (state == EXCEPTION) {
			callback.initdataException();
		} else {
			callback.initdataHttpException();
		}
	}

	/**
	 * Fetches the services page's data: keeps the weather and its pictures under
	 * SAVE_DIR/download (nightpic, daypic, weatherpic) and the services list.
	 */
	public void loadWeatherImage() {
		// Uses the same state scheme on its own fields; END comes only after every picture has
		// downloaded.
		weatherState = LOADING;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("db", "lq_sp");
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				getUrl("http://m.portal.example/api/a/service.ashx", params), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.getInt("error") != 0) {
								weatherEnded(EXCEPTION);
								return;
							}
							JSONArray data = json.getJSONArray("data");
							List<String[]> pictures = new ArrayList<String[]>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject block = data.getJSONObject(i);
								// list is read before the type check, so any block without it
								// fails the whole load with EXCEPTION.
								JSONArray list = block.getJSONArray("list");
								// Only the first weather entry counts. It is kept under the
								// Weather class name, and its three pictures are queued night,
								// day, then pic.
								if ("weather".equals(block.getString("type")) && list.length() > 0) {
									Weather weather = JsonParser.parseJsonStrToBean(list.getString(0), Weather.class);
									setObject(weather);
									pictures.add(new String[] {weather.getNightpic(), "nightpic"});
									pictures.add(new String[] {weather.getDaypic(), "daypic"});
									pictures.add(new String[] {weather.getPic(), "weatherpic"});
								} else if ("apply".equals(block.getString("type"))) {
									// The list is built separately and assigned only after the
									// whole block parses, so a parse error leaves the previous
									// list.
									List<Fuwu> fuwus = new ArrayList<Fuwu>();
									for (int j = 0; j < list.length(); j++) {
										fuwus.add(JsonParser.parseJsonStrToBean(list.getString(j), Fuwu.class));
									}
									fuwuList = fuwus;
								}
							}
							// Blocks of other types are ignored. With no weather block the queue
							// is empty and the load ends with END at once.
							download(pictures);
						} catch (JSONException e) {
							weatherEnded(EXCEPTION);
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						weatherEnded(HTTP_EXCEPTION);
					}
				});
	}

	/**
	 * Downloads the pictures one after another, then ends the weather load.
	 */
	private void download(final List<String[]> pictures) {
		if (pictures.isEmpty()) {
			weatherEnded(END);
			return;
		}
		// Each success takes the next head of the shared list, so downloads run one at a time in
		// queue order.
		String[] picture = pictures.remove(0);
		HttpUtilsClient.getHttpClient(this).download(picture[0],
				WomediaConstants.SAVE_DIR + "/download/" + picture[1], false, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						download(pictures);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// The first failure ends the load and the rest are not tried. For example,
						// if daypic fails, nightpic is already saved, weatherpic is skipped, and
						// initImageHttpException fires.
						weatherEnded(HTTP_EXCEPTION);
					}
				});
	}

	/**
	 * Tells callback how loading the weather ended, at once when it has, else when it does.
	 */
	public void initImageData(WeatherImageCallback callback) {
		weatherCallback = callback;
		if (weatherState == 0) {
			loadWeatherImage();
		} else if (weatherState != LOADING) {
			weatherEnded(weatherState);
		}
	}

	private void weatherEnded(int state) {
		weatherState = state;
		WeatherImageCallback callback = weatherCallback;
		if (callback == null) {
			return;
		}
		weatherCallback = null;
		if (state == END) {
			callback.initImageEnd();
		} else if (state == EXCEPTION) {
			callback.initImageException();
		} else {
			callback.initImageHttpException();
		}
	}
}
