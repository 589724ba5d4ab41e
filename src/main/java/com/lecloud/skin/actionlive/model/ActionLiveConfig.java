/*
 * Read-only playback settings for one activity: logo, watermark and share addresses, plus the
 * online-count switch. The fields are filled only through reflection, and an unset showOnlineCount
 * reads false.
 */
package com.lecloud.skin.actionlive.model;

/**
 * 活动直播的播放配置
 */
public class ActionLiveConfig {
    private String activityId;
    private String logoUrl;
    private String waterMarkUrl;
    private String shareUrl;
    private boolean showOnlineCount;

    public String getActivityId() {
        return activityId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWaterMarkUrl() {
        return waterMarkUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isShowOnlineCount() {
        return showOnlineCount;
    }
}
