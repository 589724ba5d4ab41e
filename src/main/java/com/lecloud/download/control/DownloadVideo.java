/*
 * Holds one download request's uu, vu and user key, each fixed when constructed.
 */
package com.lecloud.download.control;

/**
 * 一次下载请求的参数
 */
class DownloadVideo {

    final String _uu;
    final String _vu;
    final String _userKey;

    DownloadVideo(String uu, String vu, String userKey) {
        _uu = uu;
        _vu = vu;
        _userKey = userKey;
    }
}
