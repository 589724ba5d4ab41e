/*
 * Collects device and environment values and sends them as one GET report through the shared
 * Volley executor. sendEnvReport calls buildParams, which fills a map by calling each getter in
 * turn, then filterParams keeps only the keys listed in ReportKeys.ENV_KEYS, in that list's order.
 * Each getter recomputes its value on every call and caches it in its field, so the fields hold
 * only the last value read. The uuid comes from the static ReportManager.uuid, so it is null until
 * ReportManager sets it.
 */
package com.braroto.sdk.bi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.VolleyExecutor;
import com.lecloud.common.base.util.DataUtils;
import com.braroto.sdk.play.ReportKeys;
import com.braroto.sdk.play.util.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class DeviceInfo {
    private String uuid;
    private String deviceId;
    private String networkType;
    private String osType;
    private String osVersion;
    private String appVersion;
    private String deviceModel;
    private String modelName;
    private String resolution;
    private String timestamp;
    private Context context;

    /**
     * The context must be an Activity if getResolution is called, because that method casts it to
     * reach the window manager.
     */
    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getUuid() {
        // Read at call time, so a refreshUuid in ReportManager changes what the next report sends.
        uuid = ReportManager.uuid;
        return uuid;
    }

    public String getDeviceId() {
        deviceId = DataUtils.getData(DataUtils.generateDeviceId(context));
        return deviceId;
    }


    public String getNetworkType() {
        networkType = NetworkUtils.getNetworkType(context);
        return networkType;
    }

    public String getOsType() {
        osType = "android";
        return osType;
    }

    public String getOsVersion() {
        // Build.VERSION.SDK holds the API level as a string.
        osVersion = Build.VERSION.SDK;
        return osVersion;
    }

    public String getAppVersion() {
        appVersion = "Sample_Android_SDK_3.1.0";
        return appVersion;
    }

    public String getDeviceModel() {
        deviceModel = Build.MODEL;
        return deviceModel;
    }

    public String getModelName() {
        modelName = Build.MODEL;
        return modelName;
    }

    public String getResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Width comes first: a 1080 by 1920 portrait screen yields "1080_1920".
        resolution = new StringBuilder(String.valueOf(width)).append("_").append(height).toString();
        return resolution;
    }

    public String getTimestamp() {
        timestamp = String.valueOf(System.currentTimeMillis());
        return timestamp;
    }

    private Map<String, String> buildParams() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("p1", "3");
        map.put("p2", "32");
        map.put("p3", "322");
        map.put("uuid", getUuid());
        map.put("mac", getDeviceId());
        map.put("nt", getNetworkType());
        map.put("os", getOsType());
        map.put("osv", getOsVersion());
        map.put("app", getAppVersion());
        map.put("bd", getDeviceModel());
        map.put("xh", getModelName());
        map.put("ro", getResolution());
        // Milliseconds since the epoch, taken afresh each time the map is built.
        map.put("r", getTimestamp());
        return map;
    }


    /**
     * 发送环境  参数
     */
    public void sendEnvReport() {
        Map<String, String> params = buildParams();
        params = filterParams(params);
        BaseRequest request = new BaseRequest.Builder().setParameters(params)
                .setUrl("http://report.example/env/").setMethod(Request.Method.GET).build();
        VolleyExecutor.getActionInstance(context).submit(request);
    }

    private Map<String, String> filterParams(Map<String, String> params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Iterating the key list rather than the map fixes the parameter order and drops any built
        // key that ENV_KEYS does not name; a listed key missing from the map is skipped.
        for (String key : ReportKeys.ENV_KEYS) {
            if (params.containsKey(key)) {
                map.put(key, params.get(key));
            }
        }
        return map;
    }

}
