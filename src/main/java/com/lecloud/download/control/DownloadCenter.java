/*
 * Acts as a singleton front end to LeDownloadManager, which holds the download tasks.
 * downloadVideo checks the manager's entry for a vu, adds new vu values to an in-flight set, and
 * sends a GPC request whose reply goes to DownloadGpcResultParser. The parser calls back into
 * gpcParseJson and then getDownloadUrl. getDownloadUrl turns the address into a linkshell URL and
 * fetches it over HTTP on a background task. parseDownloadUrl reads the real URL from the XML
 * reply, and the callback hands it to the manager. State shared with the parser includes the
 * in-flight set, the failure map, gpcRetryNum, the chosen rate and the static save path.
 */
package com.lecloud.download.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.common.base.util.LeLog.LeLogMode;
import com.lecloud.common.cde.CDEHelper;
import com.lecloud.common.entity.Video;
import com.lecloud.common.entity.VideoRateType;
import com.lecloud.common.gpc.GpcHelper;
import com.lecloud.common.plugin.DonwloadPlugin;
import com.lecloud.download.info.LeDownloadInfo;
import com.lecloud.download.observer.LeDownloadObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * 视频下载中心
 * <p/>
 * 功能 1.下载 视频
 * 2.增加下载队列
 * 3.可设置同时下载的最大任务数
 * 4.支持停止下载、继续下载和删除下载
 * 5.支持多种清晰度的视频下载
 */
public class DownloadCenter implements DonwloadPlugin {


    private final String TAG = "DownloadControl";

    /**
     * GPC请求重试次数
     */
    int gpcRetryNum = 0;

    /**
     * Context given on the first getInstances call; it is kept for the singleton's whole life and
     * used for Toasts, the CDE helper and the GPC request.
     */
    Context mContext;

    /**
     * Set once under the class lock in getInstances and never cleared here.
     */
    private static DownloadCenter sInstance;

    /**
     * Receives every task operation; this class adds only duplicate checks, messages and failure
     * bookkeeping around it.
     */
    LeDownloadManager mDownloadMgr;

    //视频保存地址
    public static String mDownloadSavePath = "/sdcard/LeCloud/downloadVedio/";

    //下载的视频清晰度类型
    VideoRateType mDownloadRateType = VideoRateType.STANDARD;

    /**
     * Holds vu values whose address request has started but not yet reached the manager.
     * downloadVideo adds to it, and the parser removes from it on each outcome. A vu in it makes a
     * new downloadVideo call report "already queued".
     */
    private Set<String> mDownloadRequestSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Maps vu to its first failure message, because writers skip keys already present; it is a
     * plain HashMap filled from network callbacks.
     */
    Map<String, String> urlReqyestFaileds = new HashMap<String, String>();//错误信息记录

    /**
     * Gates Toasts only; observers get their onDownloadMsg calls whatever this flag says.
     */
    private boolean isShowMsg;

    private DownloadCenter(Context context) {
        mContext = context;
        mDownloadMgr = LeDownloadService.getDownloadManager(context);
        isShowMsg = true;
    }

    /**
     * The context argument counts only on the first call; later calls return the existing instance
     * and ignore it.
     */
    public static synchronized DownloadCenter getInstances(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadCenter(context);
        }
        return sInstance;
    }

    public void setDownloadSavePath(String path) {
        mDownloadSavePath = path;
    }

    public void setDownloadRate(VideoRateType rateType) {
        mDownloadRateType = rateType;
    }

    @Override
    public void setDownloadRateText(String rateText) {
        // Compares the text with each rate's getValue; text that matches none leaves the current
        // rate unchanged, and a null rateText throws NullPointerException from equals.
        VideoRateType[] rateTypes = VideoRateType.values();
        for (VideoRateType rateType : rateTypes) {
            if (rateText.equals(rateType.getValue())) {
                setDownloadRate(rateType);
                break;
            }
        }
    }

    public void allowShowMsg(boolean isShow) {
        isShowMsg = isShow;
    }


    public boolean isShosMsg() {
        return isShowMsg;
    }


    @Override
    public void downloadVideo(String userKey, String uu, String vu) {
        // A null rate keeps whatever rate the center already has.
        downloadVideo(userKey, uu, vu, null);
    }

    /**
     * The rate is stored on the shared center, not per request, so it also applies to later calls;
     * the parser reads it only when the GPC reply arrives.
     */
    public void downloadVideo(String userKey, String uu, String vu, VideoRateType rateType) {
        if (rateType != null) {
            setDownloadRate(rateType);
        }
        //缓存下载参数
        DownloadVideo video = new DownloadVideo(uu, vu, userKey);
        LeDownloadInfo info = mDownloadMgr.findDownloadInfo(vu);

        List<LeDownloadObserver> downloadObservers = mDownloadMgr.getDownloadObserver();
        //下载任务中没有该任务,则创建一个新的任务下载
        if (info == null) {
            //查询正在下载列表，如果有正在请求下载路径的视频，不添加到下载列表中
            if (TextUtils.isEmpty(vu) || mDownloadRequestSet.contains(vu)) {
                // An empty vu reaches this branch as well, so it is refused with the same "already
                // queued" message rather than being requested.
                if (isShowMsg) {
                    Toast.makeText(mContext, "**该视频已经在下载任务中**", Toast.LENGTH_SHORT).show();
                }
                LeLog.w(TAG, "该视频已经在下载队列中。。");
                if (downloadObservers != null) {
                    for (LeDownloadObserver observer : downloadObservers) {
                        observer.onDownloadMsg("该视频已经在下载队列中");
                    }
                }
                return;
            }
            //将视频添加到下载队列中
            addDownloadRequestSet(vu);
        } else {// 下载列表中有该视频的下载信息，判断其状态，重新开启下载
            String fileName = info.getFileName();
            // Status 0 or 1 means already running, 2 resumes, 3 is complete, and 4 cancels with
            // file deletion and requests again. Any other value falls through to a new GPC request
            // without adding vu to the in-flight set.
            int status = info.getDownloadState();
            if (status == 0 || status == 1) {
                if (isShowMsg) {
                    Toast.makeText(mContext, fileName + " 已经在下载任务中", Toast.LENGTH_SHORT).show();
                }
                LeLog.w(TAG, "已经开始下载视频了");
                if (downloadObservers != null) {
                    for (LeDownloadObserver observer : downloadObservers) {
                        observer.onDownloadMsg("已经开始下载视频了");
                    }
                }
                return;
            } else if (status == 2) {
                //停止下载，重新开启
                mDownloadMgr.resumeDownload(info);
                LeLog.d(TAG, "当前视频停止下载了，现在恢复下载");
                return;
            } else if (status == 3) {
                //下载完成
                if (isShowMsg) {
                    Toast.makeText(mContext, fileName + " 已经下载完成", Toast.LENGTH_SHORT).show();
                }
                if (downloadObservers != null) {
                    for (LeDownloadObserver observer : downloadObservers) {
                        observer.onDownloadMsg("当前视频已经下载成功了");
                    }
                }
                return;
            } else if (status == 4) {
                //下载失败，重新下载
                mDownloadMgr.cancelDownload(info, true);
            }
        }
        //请求下载Gpc
        GpcHelper.gpcDownloadRequest(mContext, userKey, uu, vu, "", "", "&playid=2",
                new DownloadGpcResultParser(this, video), gpcRetryNum);
    }

    /**
     * Synchronized on the center in addition to the synchronized set, so adds and removes from
     * both threads are serialized on one lock.
     */
    private synchronized void addDownloadRequestSet(String vu) {
        mDownloadRequestSet.add(vu);
    }

    /**
     * Package-visible so DownloadGpcResultParser can release the vu once its request ends.
     */
    final synchronized void removeDownloadRequestSet(String vu) {
        mDownloadRequestSet.remove(vu);
    }


    /**
     * 返回当前下载列表信息
     */
    public List<LeDownloadInfo> getDownloadInfoList() {
        return mDownloadMgr.getDownloadInfoList();
    }

    /**
     * 返回请求失败的列表
     */
    public Map<String, String> getDownloadFailedsList() {
        // Recreates the map only if it was set to null; the caller gets the live field, so its
        // changes affect later duplicate-failure checks.
        if (urlReqyestFaileds == null) {
            urlReqyestFaileds = new HashMap<String, String>();
        }
        return urlReqyestFaileds;
    }

    /**
     * 返回下载队列数量
     */
    public int getDownloadInfoSize() {
        return mDownloadMgr.getDownloadInfoSize();
    }

    /**
     * 设置这个下载中心同时执行下载最大的线程数
     *
     * @param max 数量
     */
    public void setMaxDownloadThread(int max) {
        mDownloadMgr.setMaxDownloadThread(max);
    }

    /**
     * 恢复下载
     */
    public void resumeDownload(LeDownloadInfo info) {
        mDownloadMgr.resumeDownload(info);
    }

    /**
     * 停止当前下载任务
     */
    public void stopDownload(LeDownloadInfo info) {
        mDownloadMgr.stopDownload(info);
    }

    /**
     * 重试下载
     */
    public void retryDownload(LeDownloadInfo info) {
        mDownloadMgr.retryDownload(info);
    }

    /**
     * 停止所有下载任务
     */
    public void stopAllDownload() {
        mDownloadMgr.stopAllDownload();
    }

    /**
     * 取消下载任务，并将该视频从下载请求集合中移除
     */
    public void cancelDownload(LeDownloadInfo info, boolean delFile) {
        mDownloadMgr.cancelDownload(info, delFile);
        // info must be non-null; clearing its vu afterwards lets the same video be requested again
        // straight away.
        removeDownloadRequestSet(info.getVu());
    }

    /**
     * 根据VU查找 LeDownloadInfo
     */
    public LeDownloadInfo findDownloadInfo(String vu) {
        return mDownloadMgr.findDownloadInfo(vu);
    }

    /**
     * 根据VU查找 视频文件的保存地址
     */
    @Override
    public String getDownloadFilePath(String vu) {
        // Returns null when the manager has no entry for vu.
        String filePath = null;
        LeDownloadInfo info = findDownloadInfo(vu);
        if (info != null) {
            filePath = info.getFileSavePath();
        }
        return filePath;
    }

    @Override
    public boolean isDownloadCompleted(String vu) {
        return mDownloadMgr.isDownloadCompleted(vu);
    }

    /**
     * 备份当前所有视频的下载信息
     */
    public void backupDownloadInfoList() {
        mDownloadMgr.backupDownloadInfoList();
    }


    /**
     * 销毁下载服务
     */
    public static void destoryDownloadService(Context context) {
        // The intent is limited to this app's package and the service action; it does not touch
        // the singleton or its manager reference.
        Intent intent = new Intent();
        intent.setAction("Ledownload.service.action");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    public void registerDownloadObserver(LeDownloadObserver downloadObserver) {
        mDownloadMgr.registerDownloadObserver(downloadObserver);
    }

    public void unregisterDownloadObserver(LeDownloadObserver downloadObserver) {
        mDownloadMgr.unregisterDownloadObserver(downloadObserver);
    }


    //通过linkshell鉴权地址异步获取真实下载地址，结果通过回调返回
    final String getDownloadUrl(final String linkShellUrl, final DownloadCallback downloadCallback, final DownloadVideo video) {
        // The linkshell conversion runs on the calling thread; only the HTTP fetch runs in the
        // background.
        final String url = CDEHelper.newInstance(mContext).getLinkShellUrl(linkShellUrl);
        LeLog.d(TAG, "下载的 linkshell鉴权Url:" + url);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Blocking network call; its null result on any failure is handled in
                // onPostExecute.
                return requestDownloadUrl(url);
            }


            @Override
            protected void onPostExecute(String realUrl) {
                LeLog.d(TAG, "下载的Url地址是:" + realUrl);
                // An empty result, or a null callback, is reported to observers as a failure, and
                // the first message is recorded for video._vu.
                if (!TextUtils.isEmpty(realUrl)) {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadUrlSuccess(realUrl);
                        return;
                    }
                }
                // Reached when the URL is empty, or when it is present but the callback is null.
                List<LeDownloadObserver> downloadObservers = mDownloadMgr.getDownloadObserver();
                if (downloadObservers != null) {
                    for (LeDownloadObserver observer : downloadObservers) {
                        observer.onRequestDownloadUrlFailed(video._uu, video._vu, "请求下载地址失败");
                    }
                }
                if (urlReqyestFaileds != null && !urlReqyestFaileds.containsKey(video._vu)) {
                    urlReqyestFaileds.put(video._vu, "请求下载地址失败");
                }
            }
        }.execute(null, null, null);
        // The result only ever reaches the caller through downloadCallback, so this return value
        // carries nothing.
        return null;
    }

    // 请求调度服务器，获取真实下载地址
    final String requestDownloadUrl(String linkShellUrl) {
        // Blocking. It returns null for a null URL, a missing status line, a non-200 status or any
        // exception; otherwise it returns what parseDownloadUrl yields, which may itself be null.
        String downloadUrl = null;
        InputStream inputStream = null;

        try {
            if (linkShellUrl == null) {
                LeLog.e(LeLogMode.KLogConsoleFile, TAG, "视频下载失败，调度地址为null");
                return null;
            }
            HttpGet httpGet = new HttpGet(linkShellUrl);
            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse httpResponse = httpclient.execute(httpGet);
            StatusLine status = httpResponse.getStatusLine();
            if (status == null) {
                LeLog.e(LeLogMode.KLogConsoleFile, TAG, "视频下载失败，下载请求调度无法连接服务器");
                return null;
            }
            if (status.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                inputStream = entity.getContent();
                // Only a 200 response body is parsed, and the stream is handed to the SAX parser
                // as it is.
                downloadUrl = parseDownloadUrl(inputStream);
            } else {
                LeLog.e(LeLogMode.KLogConsoleFile, TAG, "下载地址请求失败。。");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    // 解析调度地址返回的XML数据
    private String parseDownloadUrl(InputStream inputStream) {
        // Returns the URL MyHandler collected, or null if the factory, parser or stream fails.
        SAXParserFactory spf = null;
        SAXParser sp = null;
        MyHandler handler;
        try {
            spf = SAXParserFactory.newInstance();
            // 不解析外部实体
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sp = spf.newSAXParser();
            handler = new MyHandler();
            // parse consumes the whole stream into the handler before its URL is read.
            sp.parse(inputStream, handler);
            return handler.getDownloadurl();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //解析GPC获取的数据
    final void gpcParseJson(JSONObject jo, LeDownloadInfo downloadInfo, VideoRateType videoRateType) {
        // A null jo is skipped, so an absent rate stores nothing. A present one must hold a
        // play_url object, and only its main_url is kept, under videoRateType.
        JSONObject js_url = null;
        if (jo != null) {
            Gson gson = new Gson();

            js_url = jo.optJSONObject("play_url");
            String definition = jo.optString("definition");
            Video vo = gson.fromJson(js_url.toString(), Video.class);
            vo.setDefinition(definition);
            downloadInfo.putVedioRateUrl(videoRateType, vo.getMain_url());
        }
    }

    /**
     * Returns an empty string when video_name is missing or is not a string, and callers treat
     * that as "no name".
     */
    static String getVedioName(JSONObject videoData) {
        String vedioName = "";
        try {
            vedioName = videoData.getString("video_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vedioName;
    }

    /**
     * Returns the size of an existing regular file and 0 otherwise, so an empty file on disk
     * counts the same as no file.
     */
    final long isExsitDownloadFile(StringBuilder savePath) {
        File f = new File(savePath.toString());
        if (f.isFile() && f.exists()) {
            return f.length();
        }
        return 0;
    }
}
