/*
 * Contract for the values a report is built from; PlayController implements it and hands itself to
 * its ReportManager, and several of its getters there simply return null.
 */
package com.braroto.sdk.bi;

/**
 * 上报参数来源：当前播放的视频、直播和用户信息
 */
public interface ParamSource {

    /** "0" 点播，"1" 直播 */
    String getType();

    /** 当前时间（秒），心跳间隔 pt 由它算出 */
    long getCurrentTime();

    String getUserId();

    void setUserId(String userId);

    String getContentId();

    String getVideoId();

    String getVideoLength();

    String getEntryType();

    String getChannel();

    String getAppId();

    String getUrl();

    String getLiveId();

    String getReferrer();

    String getBlockTime();

    String getTotalCount();

    String getViewType();

    String getSessionId();

    String getZoneId();

    String getCustomerId();
}
