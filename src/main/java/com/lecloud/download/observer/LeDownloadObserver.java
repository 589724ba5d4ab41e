/*
 * Receives download events. LeDownloadManager posts progress, success and failure to each
 * registered observer, passing the live record.
 */
package com.lecloud.download.observer;

import com.lecloud.download.info.LeDownloadInfo;

/**
 * 下载观察者, called on the main thread.
 */
public interface LeDownloadObserver {

    void onDownloadMsg(String msg);

    void onRequestDownloadUrlFailed(String uu, String vu, String msg);

    void onDownloadProgress(LeDownloadInfo info);

    void onDownloadSuccess(LeDownloadInfo info);

    void onDownloadFailed(LeDownloadInfo info, String msg);
}
