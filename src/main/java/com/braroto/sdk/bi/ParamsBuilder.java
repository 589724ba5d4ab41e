/*
 * Turns player and session fields into the query parameters of a playback report. Each setter
 * normalizes its input with trimOrDefault, so unset or empty fields become "-". build then writes
 * every field into a FilteredMap, which drops "-" and empty values, and finally reorders and
 * whitelists the keys through filterParams. setContext must be called before build, because
 * baseParams reads the device id and network type from it. Some keys are added only for particular
 * action or type values.
 */
package com.braroto.sdk.bi;

import android.content.Context;

import com.lecloud.common.base.util.DataUtils;
import com.braroto.sdk.play.ReportKeys;
import com.braroto.sdk.play.util.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上报参数构造
 */
public class ParamsBuilder {
    private String customerId;
    private String zoneId;
    private String sessionId;
    private String totalCount;
    private String viewType;
    private String blockTime;
    private String action;
    private String type;
    private String error;
    private String timeSpan;
    private String locationCode;
    private String uuid;
    private String contentId;
    private String videoId;
    private String liveId;
    private String videoLength;
    private String channel;
    private String entryType;
    private String url;
    private String appId;
    private String referrer;
    private String status;
    private String userType;
    private Context context;

    public ParamsBuilder setCustomerId(String customerId){
        // Each setter stores the normalized value and returns this for chaining; calling a setter
        // twice keeps only the last value.
        this.customerId = trimOrDefault(customerId);
        return this;
    }

    public ParamsBuilder setZoneId(String zoneId){
        this.zoneId = trimOrDefault(zoneId);
        return this;
    }

    public ParamsBuilder setSessionId(String sessionId){
        this.sessionId = trimOrDefault(sessionId);
        return this;
    }

    public ParamsBuilder setTotalCount(String totalCount){
        this.totalCount = trimOrDefault(totalCount);
        return this;
    }

    public ParamsBuilder setAction(String action) {
        this.action = trimOrDefault(action);
        return this;
    }

    public ParamsBuilder setBlockTime(String blockTime) {
        this.blockTime = trimOrDefault(blockTime);
        return this;
    }

    public ParamsBuilder setType(String type) {
        this.type = trimOrDefault(type);
        return this;
    }

    public ParamsBuilder setError(String error) {
        this.error = trimOrDefault(error);
        return this;
    }

    public ParamsBuilder setTimeSpan(String timeSpan){
        this.timeSpan = trimOrDefault(timeSpan);
        return this;
    }

    public ParamsBuilder setLocationCode(String locationCode) {
        this.locationCode = trimOrDefault(locationCode);
        return this;
    }

    public ParamsBuilder setUuid(String uuid) {
        this.uuid = trimOrDefault(uuid);
        return this;
    }

    public ParamsBuilder setContentId(String contentId) {
        this.contentId = trimOrDefault(contentId);
        return this;
    }

    public ParamsBuilder setVideoId(String videoId) {
        this.videoId = trimOrDefault(videoId);
        return this;
    }

    public ParamsBuilder setLiveId(String liveId) {
        this.liveId = trimOrDefault(liveId);
        return this;
    }

    public ParamsBuilder setVideoLength(String videoLength) {
        this.videoLength = trimOrDefault(videoLength);
        return this;
    }

    public ParamsBuilder setChannel(String channel) {
        this.channel = trimOrDefault(channel);
        return this;
    }

    public ParamsBuilder setEntryType(String entryType) {
        this.entryType = trimOrDefault(entryType);
        return this;
    }

    public ParamsBuilder setViewType(String viewType){
        this.viewType = trimOrDefault(viewType);
        return this;
    }


    public ParamsBuilder setUrl(String url) {
        this.url = trimOrDefault(url);
        return this;
    }

    public ParamsBuilder setReferrer(String referrer) {
        this.referrer = trimOrDefault(referrer);
        return this;
    }



    public ParamsBuilder setAppId(String appId) {
        this.appId = trimOrDefault(appId);
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot sit inside a chain.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Map<String, String> build() {
        FilteredMap params = baseParams();
        params.putNonEmpty("pv", "Sample_Android_SDK_3.1.0");
        // The time span is reported only on "time" actions; other actions omit the pt key.
        if (trimOrDefault(action).equals("time")) {
            params.putNonEmpty("pt", trimOrDefault(timeSpan));
        }
        // isZeroValue checks the raw type, not the trimmed one. Type "0" with channel "abc" gives
        // ch "bcloud_abc", while an unset channel gives "bcloud_-", which FilteredMap keeps
        // because it is not exactly "-".
        if (isZeroValue(type)) {
            params.putNonEmpty("ch", "bcloud_" + trimOrDefault(channel));
        } else {
            params.putNonEmpty("ch", trimOrDefault(channel));
        }
        params.putNonEmpty("ap", trimOrDefault(appId));
        params.putNonEmpty("st", trimOrDefault(status));
        params.putNonEmpty("ref", trimOrDefault(referrer));
        params.putNonEmpty("url", trimOrDefault(url));
        params.putNonEmpty("vt", trimOrDefault(viewType));

        params.putNonEmpty("ry", trimOrDefault(entryType));
        params.putNonEmpty("ty", trimOrDefault(type));
        params.putNonEmpty("vlen", trimOrDefault(videoLength));
        params.putNonEmpty("vid", trimOrDefault(videoId));
        params.putNonEmpty("lid", trimOrDefault(liveId));
        params.putNonEmpty("cid", trimOrDefault(contentId));
        params.putNonEmpty("ac", trimOrDefault(action));
        params.putNonEmpty("err", trimOrDefault(error));
        params.putNonEmpty("ut", trimOrDefault(userType));
        params.putNonEmpty("lc", trimOrDefault(locationCode));
        params.putNonEmpty("uuid", trimOrDefault(uuid));
        params.putNonEmpty("zid", trimOrDefault(zoneId));
        params.putNonEmpty("custid", trimOrDefault(customerId));
        // Block time, total count and session id are conditional: bt only for action "block", tc
        // only for "play", and sid only when type is "1".
        if (trimOrDefault(action).equals("block")) {
            params.putNonEmpty("bt", trimOrDefault(blockTime));
        }
        if (trimOrDefault(action).equals("play")) {
            params.putNonEmpty("tc", trimOrDefault(totalCount));
        }
        if (trimOrDefault(type).equals("1")) {
            params.putNonEmpty("sid", trimOrDefault(sessionId));
        }
        // The returned map is a new LinkedHashMap, so callers may add keys such as ReportManager's
        // owner entry without touching the FilteredMap.
        return filterParams(params);
    }

    private FilteredMap baseParams() {
        FilteredMap basicParams = new FilteredMap();
        basicParams.putNonEmpty("ver", "2.0");
        basicParams.putNonEmpty("p1", "3");
        basicParams.putNonEmpty("p2", "32");
        basicParams.putNonEmpty("p3", "322");
        basicParams.putNonEmpty("auid", DataUtils.getData(DataUtils.generateDeviceId(context)));
        basicParams.putNonEmpty("weid", "-");
        basicParams.putNonEmpty("r", System.currentTimeMillis() + "");
        // A null network type becomes "-" and is then dropped, so nt is absent rather than empty.
        basicParams.putNonEmpty("nt", trimOrDefault(NetworkUtils.getNetworkType(context)));
        return basicParams;
    }

    private Map<String, String> filterParams(Map<String, String> params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Keys come out in REPORT_KEYS order; any built key not in that list is discarded, and a
        // listed key the map lacks is skipped.
        for (String key : ReportKeys.REPORT_KEYS) {
            if (params.containsKey(key)) {
                map.put(key, params.get(key));
            }
        }
        return map;
    }

    public String trimOrDefault(String value) {
        // Null or zero-length input maps to "-"; anything else is trimmed, so "  " becomes "",
        // which FilteredMap also drops.
        if (value == null || value.length() <= 0) {
            return "-";
        }
        return value.trim();
    }

    public boolean isZeroValue(String type){
        boolean flag = false;
        // Integer.valueOf throws on null, blank or non-numeric input, and on padded text like "
        // 0". The catch turns all of those into false, so only strings that parse to zero, such as
        // "0" or "-0", return true.
        try{
            if(Integer.valueOf(type) == 0){
                flag = true;
            }
        } catch (Exception e){
        }
        return flag;
    }
}
