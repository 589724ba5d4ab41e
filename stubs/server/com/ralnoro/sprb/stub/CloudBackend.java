// Stands in for the video cloud's servers: the BI report service (/cloud_pl/ play events, /env/
// the device's environment) and the iResearch collector (/track). Each keeps what it receives, so
// a test can see which reports arrived with which parameters; a service can be taken down (503).
package com.ralnoro.sprb.stub;

import com.google.gson.JsonObject;
import com.ralnoro.sprb.stub.StubServer.Reply;
import com.ralnoro.sprb.stub.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CloudBackend {
	// kept in the system properties: each Robolectric sandbox loads its own copy of this class, and
	// the copy whose server took the port is the one that receives
	private static final Map<String, List<Map<String, String>>> RECEIVED = shared("stub.cloud.received");
	private static final Map<String, Boolean> DOWN = shared("stub.cloud.down");

	static void install() {
		for (String path : new String[] {"/cloud_pl/", "/env/", "/track"}) {
			StubServer.route(path, r -> receive(path, r));
		}
	}

	/** The parameters of each request a path has received, oldest first. */
	public static List<Map<String, String>> received(String path) {
		return new ArrayList<>(RECEIVED.getOrDefault(path, Collections.emptyList()));
	}

	/** Takes a service down (it answers 503 and keeps nothing) or brings it back. */
	public static void setDown(String path, boolean down) {
		DOWN.put(path, down);
	}

	private static Reply receive(String path, Req r) {
		if (DOWN.getOrDefault(path, false)) {
			return new Reply(503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
		}
		List<Map<String, String>> list = RECEIVED.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
		list.add(Collections.unmodifiableMap(new LinkedHashMap<>(r.p)));
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("received", list.size());
		return Reply.json(o);
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> shared(String key) {
		return (Map<String, V>) System.getProperties().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
	}
}
