/*
 * Plays one on-demand video per playVideo call. It takes each definition's Base64 main address
 * from the GPC answer, has CDE turn the chosen one into a playable URL, and passes that to the
 * base player. Every call builds a new PlayController, which also carries the logs and reports.
 * stopVideo nulls that controller, so late GPC or CDE answers for a replaced or stopped video do
 * nothing. rateUrls, rateNames and currentRate are the state that the streams popup, rate
 * switching and download all read. A vu whose download has finished skips GPC and CDE and plays
 * the local file.
 */
package com.lecloud.skin.vod;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.android.levolley.ac;
import com.braroto.sdk.play.control.PlayController;
import com.braroto.sdk.play.listener.ControlListener;
import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.common.cde.CDEHelper;
import com.lecloud.common.entity.Video;
import com.lecloud.common.gpc.GpcHelper;
import com.lecloud.common.gpc.LetvSign;
import com.lecloud.common.plugin.DonwloadPlugin;
import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.util.StreamsHelper;
import com.lecloud.skin.widget.StreamsPopup;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 点播：向GPC取 uu/vu 的各清晰度地址，经CDE调度得到播放地址后播放
 */
public class VODPlayCenter extends BasePlayCenter implements ControlListener, CDEHelper.CallBack {

    private static final String TAG = "VODPlayCenter";
    /** GPC返回的清晰度，依次为标清、高清、超清、原画 */
    private static final String[] RATES = {"low", "high", "super", "yuanhua"};

    private final CDEHelper cdeHelper;
    /** 清晰度 → 地址 */
    private final LinkedHashMap<String, String> rateUrls = new LinkedHashMap<String, String>();
    /** 清晰度 → 名称 */
    private final HashMap<String, String> rateNames = new HashMap<String, String>();
    private DonwloadPlugin downloadPlugin;
    private PlayController playController;
    private String uu;
    private String vu;
    private String userKey;
    private String checkCode;
    private String title;
    private boolean autoPlay;
    /**
     * stopVideo does not clear this, so a definition picked for an earlier video is reused when
     * the next video offers it.
     */
    private String currentRate;
    /**
     * Holds the start position for the CDE request in flight. requestRate sets it, getUrlSuceeful
     * reads it, and play resets it to 0.
     */
    private long ratePosition;
    /**
     * Counts timestamp retries and is passed to GpcHelper. It goes back to 0 on a GPC failure and
     * on any answer other than code 10071.
     */
    private int gpcRetry;

    public VODPlayCenter(Context context, boolean showController) {
        super(context, showController);
        cdeHelper = CDEHelper.newInstance(context);
    }

    public void bindDownload(DonwloadPlugin plugin) {
        // A null plugin hides the download button, and download() then does nothing.
        downloadPlugin = plugin;
        downloadButton.setVisibility(plugin == null ? View.GONE : View.VISIBLE);
    }

    public void playVideo(String uu, String vu, String userKey, String checkCode, String title) {
        playVideo(uu, vu, userKey, checkCode, title, true);
    }

    public void playVideo(String uu, String vu, String userKey, String checkCode, String title, boolean autoPlay) {
        // Both stops run first, so the old controller is nulled before the new one exists; any GPC
        // answer still owed to the old controller then fails the identity check.
        stopPlayer();
        stopVideo();
        this.uu = uu;
        this.vu = vu;
        this.userKey = userKey;
        this.checkCode = checkCode;
        this.title = title;
        this.autoPlay = autoPlay;
        setTitle(title);
        // Empty ids show error 1 without building a controller, so playController stays null until
        // the next call.
        if (TextUtils.isEmpty(uu) || TextUtils.isEmpty(vu)) {
            showError(1);
            return;
        }
        showLoading();
        playController = new PlayController(context, this);
        playController.setVideo(uu, vu, userKey);
        playController.start();
        // 已下载完成的视频直接播本地文件
        if (downloadPlugin != null && downloadPlugin.isDownloadCompleted(vu)) {
            playController.buildLog("播放本地文件");
            // The local file starts at 0 and never goes through CDE. rateUrls was cleared by
            // stopVideo, so the streams popup shows nothing for it.
            play(downloadPlugin.getDownloadFilePath(vu), 0);
            return;
        }
        requestGpc();
    }

    private void requestGpc() {
        playController.buildLog("请求GPC uu:" + uu + ",vu:" + vu);
        // The callback captures this exact controller, so its answer can be matched to this
        // request later.
        GpcHelper.gpcPlayRequest(context, userKey, uu, vu, checkCode, "", new GpcCallback(playController), gpcRetry);
    }

    /** 一次GPC请求的结果，播放已换成别的请求时丢弃 */
    private class GpcCallback implements BaseCallback<JSONObject> {

        private final PlayController controller;

        GpcCallback(PlayController controller) {
            this.controller = controller;
        }

        @Override
        public void onSuccess(ResultJson<JSONObject> resultJson) {
            // If playVideo or stopVideo has replaced or nulled playController since the request,
            // the answer belongs to an old video and is dropped.
            if (controller == playController) {
                // A null resultJson reaches handleGpc as null and shows error 502.
                handleGpc(resultJson == null ? null : resultJson.getData());
            }
        }

        @Override
        public void onFail(ac error) {
            if (controller == playController) {
                gpcRetry = 0;
                controller.requestError(error, true);
            }
        }
    }

    private void handleGpc(JSONObject result) {
        if (result == null) {
            gpcRetry = 0;
            playController.buildLog("GPC结果为空");
            showError(502);
            return;
        }
        int code = result.optInt("code", -1);
        if (code == 10071) {
            // 签名时间戳出错，使用服务器时间戳重试
            LetvSign.mServerTimestemp = result.optString("timestamp");
            // Each further 10071 answer repeats this step, with the count one higher.
            gpcRetry++;
            requestGpc();
            return;
        }
        gpcRetry = 0;
        // The addresses sit at data.video_info.media; a missing level at any depth leaves media
        // null.
        JSONObject data = result.optJSONObject("data");
        JSONObject videoInfo = data == null ? null : data.optJSONObject("video_info");
        JSONObject media = videoInfo == null ? null : videoInfo.optJSONObject("media");
        // For example, code 0 with no video_info gives a null media, so 502 is reported and shown;
        // a nonzero code is reported and shown as it is.
        if (code != 0 || media == null) {
            LeLog.w(TAG, "GPC失败 code:" + code + ",message:" + result.optString("message"));
            playController.buildLog("GPC失败 code:" + code);
            // 成功却没有地址（如转码中）按没有数据处理
            int error = code != 0 ? code : 502;
            playController.getReportManager().sendReport("init", String.valueOf(error));
            showError(error);
            return;
        }
        // Both maps are emptied first, so rates from the previous video cannot linger.
        rateUrls.clear();
        rateNames.clear();
        Gson gson = new Gson();
        for (String rate : RATES) {
            JSONObject definition = media.optJSONObject(rate);
            JSONObject playUrl = definition == null ? null : definition.optJSONObject("play_url");
            if (playUrl == null) {
                continue;
            }
            Video video = gson.fromJson(playUrl.toString(), Video.class);
            // main_url holds the address as Base64; the decoded bytes are read as UTF-8.
            String url = new String(Base64.decode(video.getMain_url(), Base64.DEFAULT), Charset.forName("UTF-8"));
            rateUrls.put(rate, url);
            rateNames.put(rate, definition.optString("definition"));
        }
        // A media object with no definition that has a play_url also counts as no data.
        if (rateUrls.isEmpty()) {
            showError(502);
            return;
        }
        StreamsHelper.getInstance().addUrls(rateNames);
        // RATES is walked in order and rateUrls keeps that insertion order, so the default is the
        // first rate present. For example, a media with only high and super picks high.
        if (currentRate == null || !rateUrls.containsKey(currentRate)) {
            currentRate = rateUrls.keySet().iterator().next();
        }
        streamsButton.setText(rateNames.get(currentRate));
        playController.getReportManager().reportEvent("init");
        // Without autoPlay the center stops at the ready state, and startReady later requests the
        // current rate from 0.
        if (autoPlay) {
            requestRate(0);
        } else {
            showReady();
        }
    }

    /** 经CDE调度取当前清晰度的播放地址 */
    private void requestRate(long position) {
        ratePosition = position;
        showLoading();
        // format=1&expect=3 is appended to the decoded address. A null link shell shows error 542
        // and sends no request.
        String linkShell = cdeHelper.getLinkShellUrl(rateUrls.get(currentRate) + "&format=1&expect=3");
        playController.buildLog("CDE调度:" + linkShell);
        if (linkShell == null) {
            showError(542);
            return;
        }
        // The contains check keeps this center registered only once, so a single CDE answer is not
        // delivered twice.
        if (!cdeHelper.getObserver().contains(this)) {
            cdeHelper.getObserver().add(this);
        }
        cdeHelper.requestNode(context, linkShell);
    }

    @Override
    public void getUrlSuceeful(String url) {
        // 只等自己请求的这一次结果
        cdeHelper.getObserver().remove(this);
        // Even after a CDE answer arrives, nothing plays once stopVideo has nulled the controller.
        if (playController != null) {
            play(url, ratePosition);
        }
    }

    @Override
    public void getUrlFailed(int code) {
        // On failure the center also unregisters, then shows the CDE error code.
        cdeHelper.getObserver().remove(this);
        if (playController != null) {
            showError(code);
        }
    }

    private void play(String url, long position) {
        playController.setUrl(url);
        // The position is consumed here and reset, so it cannot carry over into a later play.
        ratePosition = 0;
        startPlay(url, position);
    }

    @Override
    protected void onPlayStarted(long duration) {
        if (playController != null) {
            playController.setVideoLength(duration);
        }
    }

    @Override
    protected void startReady() {
        // This is the start path after handleGpc showed the ready state: fetch the current rate
        // from position 0.
        requestRate(0);
    }

    @Override
    public void onEvent(int what, int arg, Object... extra) {
        // Every other event is ignored.
        if (what == PlayController.EVENT_REQUEST_ERROR) {
            showError(arg);
        }
    }

    @Override
    protected void showStreams(View anchor) {
        if (rateUrls.isEmpty()) {
            return;
        }
        // The popup is one shared instance, so its listener is replaced on each show to send taps
        // to this center. Each item's tag is a rate key.
        final StreamsPopup streamsPopup = StreamsPopup.getInstance(context);
        streamsPopup.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streamsPopup.dismiss();
                switchRate((String) v.getTag());
            }
        });
        // The available keys follow RATES order, and the current rate is passed in as the selected
        // one.
        streamsPopup.show(anchor, currentRate, rateUrls.keySet().toArray(new String[0]), false);
    }

    /** 换清晰度，从当前位置接着播 */
    private void switchRate(String rate) {
        // A null rate, the same rate, or a rate this video lacks changes nothing.
        if (rate == null || rate.equals(currentRate) || !rateUrls.containsKey(rate)) {
            return;
        }
        // The position is read before stopPlayer and carried through requestRate into play. For
        // example, switching at 95 s stops the player, runs CDE for the new rate, then calls
        // play(url, 95).
        long position = getCurrentPosition();
        stopPlayer();
        currentRate = rate;
        streamsButton.setText(rateNames.get(rate));
        playController.buildLog("切换清晰度:" + rate);
        requestRate(position);
    }

    @Override
    protected void download() {
        // Download needs both a plugin and a live controller. Its label is the current rate's
        // name.
        if (downloadPlugin != null && playController != null) {
            downloadPlugin.setDownloadRateText(rateNames.get(currentRate));
            downloadPlugin.downloadVideo(userKey, uu, vu);
        }
    }

    @Override
    protected void retry() {
        // Retry replays the arguments of the last playVideo call, but always with autoPlay on.
        playVideo(uu, vu, userKey, checkCode, title, true);
    }

    /**
     * 结束本次播放：停BI，不再接收调度结果
     */
    private void stopVideo() {
        // Nulling the controller makes pending GPC answers fail the identity check and CDE results
        // do nothing.
        if (playController != null) {
            playController.stop();
            playController = null;
        }
        cdeHelper.getObserver().remove(this);
        // With rateUrls empty, showStreams returns without showing the popup.
        rateUrls.clear();
    }

    @Override
    public void destroyVideo() {
        super.destroyVideo();
        stopVideo();
        // The popup is shared, so it is closed here as well.
        StreamsPopup.getInstance(context).dismiss();
    }
}
