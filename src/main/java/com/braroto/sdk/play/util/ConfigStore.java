/*
 * Keeps one set of report parameters as a JSON string under a single key in a private preference
 * file, so each save replaces the previous set. getInstance returns a new object each time, but
 * all instances share the same file through the application context.
 */
package com.braroto.sdk.play.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 保存发送失败的上报参数（重启后仍在），等上报定时任务重发
 */
public class ConfigStore {
	private final SharedPreferences sp;

	private ConfigStore(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("lecloud_report", Context.MODE_PRIVATE);
	}

	public static ConfigStore getInstance(Context context) {
		return new ConfigStore(context);
	}

	/** 保存的参数，没有时 null */
	public Map<String, String> getParams() {
		// A missing key and unreadable JSON both give null, so callers can't tell them apart.
		String saved = sp.getString("params", null);
		if (saved == null) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			JSONObject json = new JSONObject(saved);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				params.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return params;
	}

	public void saveParams(Map params) {
		// The map is turned into JSON at call time, and apply writes it to disk asynchronously.
		sp.edit().putString("params", new JSONObject(params).toString()).apply();
	}

	/** 重发成功后清除 */
	public void clearParams() {
		sp.edit().remove("params").apply();
	}
}
