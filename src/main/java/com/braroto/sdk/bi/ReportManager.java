/*
 * Schedules and sends playback reports, reading the current playback values from a ParamSource and
 * submitting GET requests through the Volley executor. start clears pending work and posts an
 * InitTask after 15 seconds. The heartbeat path sends a "time" report immediately and then on a
 * timer. Failed reports are saved by ReportCallback and resent by flushPendingReports. uuid and
 * lastSyncTime are static, so all instances share them, and DeviceInfo reads uuid directly.
 */
package com.braroto.sdk.bi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.VolleyExecutor;
import com.lecloud.common.base.util.DataUtils;
import com.braroto.sdk.play.util.ConfigStore;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReportManager {
    private static ReportManager instance;
    private final ParamSource deviceInfo;
    private final Handler handler = new ReportHandler(this);
    private Timer reportTimer;
    private TimerTask reportTask;
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    final Context context;

    public static String uuid;
    private static long lastSyncTime;
    private String lastUuid;

    /**
     * deviceInfo is not null-checked here, but the reports read it, so the instance made by
     * getInstance (which passes null) serves only the resend timer.
     */
    public ReportManager(Context context, ParamSource deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    public void start() {
        // Calling stop first keeps a repeated start from leaving an earlier InitTask or heartbeat
        // timer running.
        stop();
        scheduleFirstReport();
    }

    private void scheduleFirstReport() {
        // For type "1" the elapsed-time baseline starts now, so the next time report measures from
        // this moment.
        if (deviceInfo != null && "1".equals(deviceInfo.getType())) {
            lastSyncTime = deviceInfo.getCurrentTime();
        }
        handler.postDelayed(new InitTask(this), 15000L);
    }

    public void stop() {
        // Removes every pending callback and message on this handler, including a queued InitTask.
        handler.removeCallbacksAndMessages(null);
        cancelTimers();
        // With lastSyncTime at 0, the next getElapsedTime difference is the full current time and
        // is capped to 180.
        lastSyncTime = 0;
    }
    
    final void startHeartbeat() {
        sendHeartbeat();
        heartbeatTimer = new Timer();
        heartbeatTask = new HeartbeatTask(this);
        heartbeatTimer.schedule(heartbeatTask, 60000L, 180000L);
    }

    final void sendHeartbeat() {
        reportEvent("time");
        // The baseline is reset after the report is built, so each time report carries the span
        // since the previous heartbeat.
        lastSyncTime = deviceInfo.getCurrentTime();
    }

    public void startReportTimer(){
        reportTimer = new Timer();
        reportTask = new ReportTask(this);
        // Runs first after two minutes and then every two minutes. cancelTimers leaves it running;
        // only stopReportTimer cancels its task.
        reportTimer.schedule(reportTask, 120000L, 120000L);
    }

    public void stopReportTimer(){
        if(reportTask != null){
            try{
                reportTask.cancel();
            } catch (Exception e){

            }
        }
    }

    private void cancelTimers() {
        if (heartbeatTask != null) heartbeatTask.cancel();
        if (heartbeatTimer != null) heartbeatTimer.cancel();
    }
    private String generateUuid() {
        // Stores the current uuid in lastUuid before returning the new value, so refreshUuid
        // leaves the old id in lastUuid and the new one in uuid.
        lastUuid = uuid;
        return DataUtils.getData(DataUtils.getUUID(context));
    }

    public void initUuid(Context context){
        uuid = lastUuid = DataUtils.refUUID(context);
    }

    public void refreshUuid(){
        uuid = generateUuid();
    }

    public static ReportManager getInstance(Context context) {
        if(instance == null){
            // The shared instance has no ParamSource, and its report timer is started here only
            // once.
            instance = new ReportManager(context, null);
            instance.startReportTimer();
        }
        return instance;
    }

    public void reportEvent(String type) {
        sendReport(type, "0");
    }

    /**
     * 事件上报
     */
    public void sendReport(String type, String error) {
        ParamsBuilder builder = new ParamsBuilder();
        builder.setContext(context);
        String locationCode = deviceInfo.getUserId();
        if (TextUtils.isEmpty(locationCode)) {
            // A missing user id is replaced by a freshly generated id and stored back, so later
            // reports reuse it. This call also updates lastUuid.
            locationCode = generateUuid();
            deviceInfo.setUserId(locationCode);
        }
        // setLocationCode and setVideoId appear twice in the chain; the later call wins, so lc
        // carries locationCode, not lastUuid.
        Map<String, String> params = builder.setAction(type).setContentId(deviceInfo.getContentId()).setError(error)
                .setVideoId(deviceInfo.getVideoId()).setLocationCode(lastUuid).setVideoLength(deviceInfo.getVideoLength())
                .setEntryType(deviceInfo.getEntryType()).setType(deviceInfo.getType())
                .setChannel(deviceInfo.getChannel()).setAppId(deviceInfo.getAppId()).setUrl(deviceInfo.getUrl()).setUuid(uuid)
                .setTimeSpan(getElapsedTime()).setVideoId(deviceInfo.getVideoId()).setLiveId(deviceInfo.getLiveId())
                .setLocationCode(locationCode).setReferrer(deviceInfo.getReferrer()).setBlockTime(deviceInfo.getBlockTime())
                .setTotalCount(deviceInfo.getTotalCount()).setViewType(deviceInfo.getViewType()).setSessionId(deviceInfo.getSessionId())
                .setZoneId(deviceInfo.getZoneId()).setCustomerId(deviceInfo.getCustomerId())
                .build();
        if (params != null && !params.containsKey("owner")) {
            // owner is added only when absent. The same map object goes to ReportCallback, which
            // removes owner again before caching.
            params.put("owner", "1");
        }
        BaseRequest request = new BaseRequest.Builder().setParameters(params)
                .setUrl("http://report.example/cloud_pl/").setDataParser(new ResultParser())
                .setMethod(Request.Method.GET).setCallback(new ReportCallback(this, params)).build();
        VolleyExecutor.getActionInstance(context).submit(request);
    }

    public void flushPendingReports() {
        //发送之前缓存的数据
        ConfigStore configStore = ConfigStore.getInstance(context);
        Map<String, String> pendingParams = configStore.getParams();
        if (pendingParams != null && !pendingParams.containsKey("owner")) {
            pendingParams.put("owner", "1");
        }
        if (pendingParams != null) {
            BaseRequest request = new BaseRequest.Builder().setParameters(pendingParams)
                    .setUrl("http://report.example/cloud_pl/").setDataParser(new ResultParser())
                    .setMethod(Request.Method.GET).setCallback(new PlayReportCallback(this, configStore, pendingParams)).build();
            VolleyExecutor.getActionInstance(context).submit(request);
        }
    }

    private String getElapsedTime() {
        long diff = Math.abs(deviceInfo.getCurrentTime() - lastSyncTime);
        // The absolute difference is capped at 180: a baseline of 1000 and a current time of 1250
        // give "180", while 1100 gives "100".
        return String.valueOf(diff > 180 ? 180 : diff);
    }

    public ParamSource getDeviceInfo(){
        return deviceInfo;
    }
}
