/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: query parameters, body parameters and file parts of one request. HttpUtils
 * sends body parameters form-encoded, or as multipart/form-data as soon as there is a file part.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.AbstractMap.SimpleImmutableEntry;

public class RequestParams {

	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new SimpleImmutableEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new SimpleImmutableEntry<String, String>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new SimpleImmutableEntry<String, File>(name, file));
	}

	public List<Map.Entry<String, String>> getQueryStringParams() {
		return Collections.unmodifiableList(queryParams);
	}

	public List<Map.Entry<String, String>> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}

	public List<Map.Entry<String, File>> getFileParams() {
		return Collections.unmodifiableList(fileParams);
	}
}
