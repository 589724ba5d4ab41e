/*
 * Callback through which the real download address is handed on once it has been obtained.
 */
package com.lecloud.download.control;

/**
 * 获取到真实下载地址的回调
 */
interface DownloadCallback {

    void onDownloadUrlSuccess(String url);
}
