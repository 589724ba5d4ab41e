// Stands in for the video cloud's servers: the BI report service (/cloud_pl/ play events, /env/
// the device's environment) and the iResearch collector (/track). Each keeps what it receives, so
// a test can see which reports arrived with which parameters; a service can be taken down (503).
// Also the ad service (/ad/request), GPC's download answer (/gpc/download, which answers plays
// too), the scheduler that names a video's file (/gslb), the media those name and the live auth
// (/api/live/auth, on its main and backup servers), computed from cloud.json beside this file.
package com.ralnoro.sprb.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralnoro.sprb.stub.StubServer.Reply;
import com.ralnoro.sprb.stub.StubServer.Req;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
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
	private static final Map<String, List<String>> AUTH_HOSTS = shared("stub.cloud.auth");
	private static final String FILE = "stubs/server/com/ralnoro/sprb/stub/cloud.json";
	private static final String MEDIA = "http://media.lecloud.example";
	private static final String[] RATES = {"low", "high", "super", "yuanhua"};
	private static final String[] DEFINITIONS = {"标清", "高清", "超清", "原画"};
	private static final int[] SAMPLE_RATES = {8000, 16000, 22050, 44100};
	private static JsonObject cloud;

	static void install() throws IOException {
		for (String path : new String[] {"/cloud_pl/", "/env/", "/track"}) {
			StubServer.route(path, r -> receive(path, r));
		}
		File f = new File(System.getProperty("basedir", "."), FILE);
		cloud = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		StubServer.route("/ad/request", CloudBackend::ads);
		StubServer.route("/gpc/download", CloudBackend::gpcDownload);
		StubServer.route("/gslb", CloudBackend::dispatch);
		StubServer.route("/api/live/auth", CloudBackend::liveAuth);
		// the media the answers name; an ad break plays as one stream
		for (Map.Entry<String, JsonElement> e : cloud.getAsJsonObject("ads").entrySet()) {
			int seconds = 0;
			for (JsonElement a : e.getValue().getAsJsonArray()) seconds += a.getAsJsonObject().get("duration").getAsInt();
			media("/ad/" + e.getKey() + ".wav", seconds, SAMPLE_RATES[0]);
		}
		for (JsonElement e : cloud.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject();
			for (JsonElement rate : v.getAsJsonArray("rates")) {
				media("/vod/" + s(v, "vu") + "_" + rate.getAsString() + ".wav", v.get("seconds").getAsInt(), SAMPLE_RATES[rate(rate.getAsString())]);
			}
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
		list.add(Collections.unmodifiableMap(new LinkedHashMap<>(r.params)));
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("received", list.size());
		return Reply.json(o);
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> shared(String key) {
		return (Map<String, V>) System.getProperties().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
	}

	/** The ad break of an ad id: the stream that plays it and its ads; no ads for an unknown id. */
	private static Reply ads(Req r) {
		JsonArray ads = cloud.getAsJsonObject("ads").getAsJsonArray(r.get("adid"));
		JsonObject o = new JsonObject();
		if (ads != null) o.addProperty("url", MEDIA + "/ad/" + r.get("adid") + ".wav");
		o.add("ads", ads == null ? new JsonArray() : ads);
		return Reply.json(o);
	}

	/** GPC's download answer: a request stamped off the server's clock by more than 5 minutes gets 10071. */
	private static Reply gpcDownload(Req r) {
		long now = Instant.now().getEpochSecond(); // this machine's clock (a device's may be off)
		JsonObject o = new JsonObject();
		long ts;
		try {
			ts = Long.parseLong(r.get("ts"));
		} catch (NumberFormatException e) {
			ts = 0;
		}
		if (Math.abs(now - ts) > 300) {
			o.addProperty("code", 10071);
			o.addProperty("message", "timestamp expired");
			o.addProperty("timestamp", String.valueOf(now));
			return Reply.json(o);
		}
		JsonObject v = video(r.get("uu"), r.get("vu"));
		if (v == null || r.get("sign").isEmpty()) {
			o.addProperty("code", v == null ? 10010 : 10001);
			o.addProperty("message", v == null ? "video not found" : "sign missing");
			return Reply.json(o);
		}
		o.addProperty("code", 0);
		JsonObject data = new JsonObject();
		o.add("data", data);
		if (v.has("transcoding")) {
			o.addProperty("message", "video is transcoding");
			return Reply.json(o);
		}
		o.addProperty("message", "ok");
		JsonObject info = new JsonObject(), media = new JsonObject();
		info.addProperty("isdownload", v.get("isdownload").getAsInt());
		info.addProperty("video_id", v.get("video_id").getAsInt());
		info.addProperty("video_name", s(v, "video_name"));
		for (JsonElement rate : v.getAsJsonArray("rates")) {
			String url = "http://g3.lecloud.example/gslb?vu=" + s(v, "vu") + "&rate=" + rate.getAsString();
			JsonObject playUrl = new JsonObject(), m = new JsonObject();
			playUrl.addProperty("main_url", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
			m.addProperty("definition", DEFINITIONS[rate(rate.getAsString())]);
			m.add("play_url", playUrl);
			media.add(rate.getAsString(), m);
		}
		info.add("media", media);
		data.add("video_info", info);
		return Reply.json(o);
	}

	/** The scheduler: with format=2, XML naming the file of a video's rate; with format=1, JSON. */
	private static Reply dispatch(Req r) {
		JsonObject v = video(null, r.get("vu"));
		boolean has = false;
		for (JsonElement rate : v == null ? new JsonArray() : v.getAsJsonArray("rates")) has |= rate.getAsString().equals(r.get("rate"));
		if (!has || !"2".equals(r.get("format")) && !"1".equals(r.get("format"))) {
			return new Reply(404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
		}
		if ("1".equals(r.get("format"))) {
			// the play form: JSON with the nodes to play from
			JsonObject o = new JsonObject(), node = new JsonObject();
			JsonArray nodes = new JsonArray();
			node.addProperty("location", MEDIA + "/vod/" + r.get("vu") + "_" + r.get("rate") + ".wav");
			nodes.add(node);
			o.addProperty("ercode", 0);
			o.addProperty("errinfo", "ok");
			o.addProperty("curtime", Instant.now().getEpochSecond());
			o.add("nodelist", nodes);
			return Reply.json(o);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root><nodelist><node><location>" + MEDIA + "/vod/"
				+ r.get("vu") + "_" + r.get("rate") + ".wav</location></node></nodelist></root>";
		return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The servers a live's auth was asked on, in order. */
	public static List<String> authHosts(String id) {
		return new ArrayList<>(AUTH_HOSTS.getOrDefault(id, Collections.emptyList()));
	}

	/**
	 * Live auth of a live (liveId=) or one of its streams (streamId=): the streams with their
	 * states (1 live, 0 not started, 2 stopped), or an error: E06103 no such live, E06102 the
	 * device's key is not let in, E06101 full, E06104 not started. The servers a live lists as
	 * down answer 503.
	 */
	private static Reply liveAuth(Req r) {
		String id = r.get("liveId").isEmpty() ? r.get("streamId") : r.get("liveId");
		AUTH_HOSTS.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(r.host);
		JsonObject live = null;
		for (JsonElement e : cloud.getAsJsonArray("lives")) {
			JsonObject l = e.getAsJsonObject();
			for (JsonElement st : l.getAsJsonArray("streams")) {
				if (s(l, "liveId").equals(r.get("liveId")) || s(st.getAsJsonObject(), "streamId").equals(r.get("streamId"))) live = l;
			}
		}
		if (live != null && live.has("down") && live.getAsJsonArray("down").contains(new JsonPrimitive(r.host))) {
			return new Reply(503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
		}
		JsonObject o = new JsonObject();
		JsonArray streams = new JsonArray();
		String err = null, msg = null;
		if (live == null) {
			err = "E06103";
			msg = "no such live";
		} else if (live.has("keys") && !live.getAsJsonArray("keys").contains(new JsonPrimitive(r.get("key")))) {
			err = "E06102";
			msg = "not authorized";
		} else if (live.get("viewers").getAsInt() >= live.get("capacity").getAsInt()) {
			err = "E06101";
			msg = "full";
		} else {
			boolean started = "live".equals(s(live, "state"));
			for (JsonElement e : live.getAsJsonArray("streams")) {
				JsonObject st = e.getAsJsonObject(), out = new JsonObject();
				out.addProperty("rateType", s(st, "rateType"));
				out.addProperty("rateName", s(st, "rateName"));
				out.addProperty("streamUrl", "http://live.lecloud.example/live/" + s(st, "streamId") + ".flv");
				out.addProperty("streamState", !started ? 0 : st.get("on").getAsBoolean() ? 1 : 2);
				streams.add(out);
			}
			if (!started) {
				err = "E06104";
				msg = "not started";
			}
			o.addProperty("title", s(live, "title"));
			o.addProperty("customerId", s(live, "customerId"));
			o.addProperty("abTimeShift", s(live, "abTimeShift"));
		}
		o.add("streams", streams);
		if (err != null) {
			o.addProperty("errCode", err);
			o.addProperty("errMsg", msg);
		}
		return Reply.json(o);
	}

	private static JsonObject video(String uu, String vu) {
		for (JsonElement e : cloud.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject();
			if (s(v, "vu").equals(vu) && (uu == null || s(v, "uu").equals(uu))) return v;
		}
		return null;
	}

	private static int rate(String name) {
		for (int i = 0; i < RATES.length; i++) if (RATES[i].equals(name)) return i;
		return 0;
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	/** Serves a tone of the given length as WAV (8-bit mono PCM). */
	private static void media(String path, int seconds, int sampleRate) {
		int n = seconds * sampleRate;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
		byte[] bytes = b.array();
		StubServer.route(path, r -> new Reply(200, "audio/wav", bytes));
	}
}
