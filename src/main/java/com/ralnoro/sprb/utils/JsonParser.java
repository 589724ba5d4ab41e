package com.ralnoro.sprb.utils;

import com.google.gson.Gson;

/**
 * Turns the backend's JSON into models and back.
 */
public class JsonParser {

	/**
	 * A Gson instance is thread-safe, so one is shared by all calls.
	 */
	private static final Gson gson = new Gson();

	private JsonParser() {
	}

	/**
	 * Answers null for null or malformed input, so callers need no try block.
	 */
	public static <T> T parseJsonStrToBean(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String parseBeanToJson(Object bean) {
		return gson.toJson(bean);
	}
}
