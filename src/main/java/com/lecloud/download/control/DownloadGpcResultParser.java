/*
 * Receives the GPC reply for one DownloadVideo and decides among retrying, failing and starting
 * the address lookup. A 10071 code stores the server timestamp and calls downloadVideo again,
 * while other non-zero codes and missing data end the request. Otherwise it collects Base64 URLs
 * per rate into a temporary LeDownloadInfo. It picks the center's rate, or standard as a fallback,
 * decodes the URL and passes it to DownloadCenter.getDownloadUrl. The callback then builds a save
 * path, keeps it inside the save directory, and either registers an existing file or adds a new
 * .temp download.
 */
package com.lecloud.download.control;

import android.text.TextUtils;
import android.util.Base64;

import com.android.levolley.ac;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.common.base.util.LeLog.LeLogMode;
import com.lecloud.common.entity.VideoRateType;
import com.lecloud.common.gpc.LetvSign;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles the GPC response for one DownloadVideo. Every exit path removes video._vu from the in-flight
 * set, and every failure except the permission refusal is reported to observers and recorded once
 * in urlReqyestFaileds.
 */
class DownloadGpcResultParser implements BaseCallback<JSONObject> {

    private static final String TAG = "DownloadControl";

    /**
     * Shared center whose in-flight set, failure map, retry counter and rate this callback reads
     * and writes.
     */
    DownloadCenter downloadCenter;

    /**
     * Carries the userKey, uu and vu of the request, used for messages, the retry and the final
     * add.
     */
    DownloadVideo video;

    public DownloadGpcResultParser(DownloadCenter downloadCenter,
                                   DownloadVideo video) {
        super();
        this.downloadCenter = downloadCenter;
        this.video = video;
    }

    @Override
    public void onSuccess(ResultJson<JSONObject> resultJson) {
        // Observers are read once here, so all later notifications in this call go to this one
        // list.
        List<LeDownloadObserver> downloadObservers = downloadCenter.mDownloadMgr.getDownloadObserver();
        // A null response counts as a failure: the retry count is reset and the vu is released.
        if (resultJson == null) {
            LeLog.w(TAG, "下载过程中GPC请求response 为空");
            downloadCenter.gpcRetryNum = 0;
            downloadCenter.removeDownloadRequestSet(video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onRequestDownloadUrlFailed(video._uu, video._vu, "下载过程中GPC请求结果为空");
                }
            }
            if (downloadCenter.urlReqyestFaileds != null && !downloadCenter.urlReqyestFaileds.containsKey(video._vu)) {
                downloadCenter.urlReqyestFaileds.put(video._vu, "下载过程中GPC请求结果为空");
            }
            return;
        }

        JSONObject result = resultJson.getData();
        if (result == null) {
            downloadCenter.gpcRetryNum = 0;
            LeLog.w(TAG, "下载过程中GPC请求数据为空");
            downloadCenter.removeDownloadRequestSet(video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onRequestDownloadUrlFailed(video._uu, video._vu, "下载过程中GPC请求结果为空");
                }
            }
            if (downloadCenter.urlReqyestFaileds != null && !downloadCenter.urlReqyestFaileds.containsKey(video._vu)) {
                downloadCenter.urlReqyestFaileds.put(video._vu, "下载过程中GPC请求结果为空");
            }
            return;
        }

        // A missing code reads as -1 and so takes the general failure branch.
        int code = result.optInt("code", -1);
        if (code == 10071) {
            // 签名时间戳出错，使用服务器时间戳重试
            downloadCenter.removeDownloadRequestSet(video._vu);
            // The server timestamp is written into a static field before the retry so the new
            // request's signing can use it.
            String timestamp = result.optString("timestamp");
            // The count is passed to the next GPC request; it goes back to 0 on every other
            // outcome here except onFail.
            downloadCenter.gpcRetryNum++;
            LetvSign.mServerTimestemp = timestamp;
            LeLog.w(TAG, "下载请求GPC时间戳出错，重试时间：" + timestamp + ";vu:" + video._vu);
            // Uses the three-argument overload, so the rate set on the center at this point is
            // used. By this time video._vu has already been removed from the in-flight set, so the
            // retry is accepted.
            downloadCenter.downloadVideo(video._userKey, video._uu, video._vu);
            return;
        } else if (code != 0) {
            downloadCenter.gpcRetryNum = 0;
            downloadCenter.removeDownloadRequestSet(video._vu);
            String msg = result.optString("message");
            LeLog.w(TAG, "下载过程中GPC请求失败,code:" + code + ",message:" + msg + ",vu:" + video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onRequestDownloadUrlFailed(video._uu, video._vu, msg);
                }
            }
            if (downloadCenter.urlReqyestFaileds != null && !downloadCenter.urlReqyestFaileds.containsKey(video._vu)) {
                downloadCenter.urlReqyestFaileds.put(video._vu, "下载过程中GPC请求失败,code:" + code + ",message:" + msg);
            }
            return;
        }
        // Reset here because the code was 0; the reset inside the next branch repeats it.
        downloadCenter.gpcRetryNum = 0;
        final JSONObject video_data = result.optJSONObject("data");
        if (video_data == null) {
            downloadCenter.gpcRetryNum = 0;
            LeLog.w(TAG, "下载过程中GPC请求结果为空,code:" + code + ",message:" + result.optString("message") + ",vu:" + video._vu);
            downloadCenter.removeDownloadRequestSet(video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onRequestDownloadUrlFailed(video._uu, video._vu, "下载过程中GPC请求结果为空");
                }
            }
            if (downloadCenter.urlReqyestFaileds != null && !downloadCenter.urlReqyestFaileds.containsKey(video._vu)) {
                downloadCenter.urlReqyestFaileds.put(video._vu, "下载过程中GPC请求结果为空,code:" + code + ",message:" + result.optString("message"));
            }
            return;
        }

        final JSONObject video_info = video_data.optJSONObject("video_info");
        if (video_info == null) {
            LeLog.w(TAG, "下载过程中GPC请求结果中没有下载地址,code:" + code + ",message:" + result.optString("message") + ",vu:" + video._vu);
            downloadCenter.removeDownloadRequestSet(video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onRequestDownloadUrlFailed(video._uu, video._vu, "下载过程中GPC请求结果为空");
                }
            }
            if (downloadCenter.urlReqyestFaileds != null && !downloadCenter.urlReqyestFaileds.containsKey(video._vu)) {
                downloadCenter.urlReqyestFaileds.put(video._vu, "下载过程中GPC请求结果中没有下载地址,code:" + code + ",message:" + result.optString("message"));
            }
            return;
        }

        int isdownload = video_info.optInt("isdownload");// 0:不可下载 1:可下载
        // Any value other than 1, a missing key included (optInt gives 0), is refused; this
        // refusal is sent as onDownloadMsg and is not written to the failure map.
        if (isdownload != 1) {
            LeLog.w(LeLogMode.KLogConsoleFile, TAG, "该视频没有权限下载，vu:" + video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onDownloadMsg("该视频您没有下载权限");
                }
            }
            downloadCenter.removeDownloadRequestSet(video._vu);
            return;
        }
        // Used only to gather rate URLs; the manager builds its own record later through
        // addDownload.
        final LeDownloadInfo info = new LeDownloadInfo();
        int video_id = video_info.optInt("video_id");

        // 普清
        // A missing "media" object reads as one without rates. Rates that are absent leave no URL
        // in info.
        final JSONObject media = video_info.optJSONObject("media") == null ? new JSONObject() : video_info.optJSONObject("media");
        // gpcParseJson skips null objects, so each missing rate just leaves no entry.
        JSONObject standard_definition = media.optJSONObject("low");
        downloadCenter.gpcParseJson(standard_definition, info, VideoRateType.STANDARD);

        // 高清
        JSONObject high_definition = media.optJSONObject("high");
        downloadCenter.gpcParseJson(high_definition, info, VideoRateType.HIGH);

        // 超清
        JSONObject super_definition = media.optJSONObject("super");
        downloadCenter.gpcParseJson(super_definition, info, VideoRateType.SUPER);

        // 原画
        JSONObject ultra_definition = media.optJSONObject("yuanhua");
        downloadCenter.gpcParseJson(ultra_definition, info, VideoRateType.ORIGINAL);

        // The URLs are Base64 in the GPC data. If neither the chosen rate nor the standard rate
        // has one, the request fails as one without an address.
        String rateBase64Url = info.getVedioRateUrl(downloadCenter.mDownloadRateType);
        String downloadBase64Url;
        // For example, with the rate HIGH and only "low" present, HIGH gives an empty value and
        // the STANDARD URL is used.
        if (TextUtils.isEmpty(rateBase64Url)) {//所选清晰度不存在时取普清
            downloadBase64Url = info.getVedioRateUrl(VideoRateType.STANDARD);
        } else {
            downloadBase64Url = rateBase64Url;
        }
        // This failure is sent to observers but is not written to urlReqyestFaileds.
        if (TextUtils.isEmpty(downloadBase64Url)) {
            LeLog.w(TAG, "下载过程中GPC请求结果中没有下载地址,vu:" + video._vu);
            downloadCenter.removeDownloadRequestSet(video._vu);
            if (downloadObservers != null) {
                for (LeDownloadObserver observer : downloadObservers) {
                    observer.onRequestDownloadUrlFailed(video._uu, video._vu, "下载过程中GPC请求结果中没有下载地址");
                }
            }
            return;
        }
        // Android's Base64.decode throws IllegalArgumentException on bad input, and nothing here
        // catches it.
        String downloadUrl = new String(Base64.decode(downloadBase64Url, Base64.DEFAULT), Charset.forName("UTF-8"));
        StringBuilder url = new StringBuilder(downloadUrl);
        url.append("&format=2&expect=3");
        // Released before the asynchronous address lookup, so until addDownload runs neither the
        // set nor the manager lists this vu.
        downloadCenter.removeDownloadRequestSet(video._vu);
        // Runs from onPostExecute, on the main thread, and only with a non-empty URL.
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onDownloadUrlSuccess(String downloadPath) {
                //获取到真正的下载地址之后，开始下载视频
                String vedioName = DownloadCenter.getVedioName(video_info);
                String name;
                if (TextUtils.isEmpty(vedioName)) {
                    name = String.valueOf(System.currentTimeMillis()) + ".mp4";
                } else {
                    name = vedioName;
                }
                // Plain concatenation, so the save path must end with a separator; the default one
                // does.
                StringBuilder savePath = new StringBuilder(DownloadCenter.mDownloadSavePath);
                savePath.append(name);
                // A name that escapes the directory, such as "../x.mp4", resolves outside it and
                // is replaced by a millis-based name.
                if (!isInsideDir(DownloadCenter.mDownloadSavePath, savePath.toString())) {
                    name = String.valueOf(System.currentTimeMillis()) + ".mp4";
                    savePath = new StringBuilder(DownloadCenter.mDownloadSavePath);
                    savePath.append(name);
                }

                // A non-empty file already at the final path is recorded as it stands; otherwise
                // the download writes to the same path plus ".temp".
                long fileSize = downloadCenter.isExsitDownloadFile(savePath);
                if (fileSize != 0) {
                    LeDownloadService.getDownloadManager(downloadCenter.mContext).
                            exsitDownloadFileUpdateDB(video._uu, video._vu, downloadPath, savePath.toString(), name, fileSize);
                } else {
                    //追加临时扩展名.temp
                    savePath.append(".temp");
                    LeDownloadService.getDownloadManager(downloadCenter.mContext).addDownload(video._uu, video._vu, downloadPath, savePath.toString(), name);
                }
            }
        };
        downloadCenter.getDownloadUrl(url.toString(), downloadCallback, video);
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved first. The base gets a
     * trailing separator so that "/a/bc" does not count as inside "/a/b". A null base resolves to
     * the working directory, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onFail(ac volleyError) {

        if (volleyError == null) {
            volleyError = new ac("GPC调度过程中，请求失败，回调onFail");
        }
        LeLog.e(LeLogMode.KLogConsoleOnly, TAG, "下载GPC请求失败:" + volleyError.getMessage());
        List<LeDownloadObserver> downloadObservers = downloadCenter.mDownloadMgr.getDownloadObserver();
        if (downloadObservers != null) {
            for (LeDownloadObserver observer : downloadObservers) {
                observer.onRequestDownloadUrlFailed(video._uu, video._vu, "请求下载地址失败");
            }
        }
        if (downloadCenter.urlReqyestFaileds != null && !downloadCenter.urlReqyestFaileds.containsKey(video._vu)) {
            downloadCenter.urlReqyestFaileds.put(video._vu, "下载GPC请求失败:" + volleyError.getMessage());
        }
        downloadCenter.removeDownloadRequestSet(video._vu);
    }
}
