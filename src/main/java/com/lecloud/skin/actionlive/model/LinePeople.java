/*
 * Read-only activity id and its online count, filled only through reflection; the count is 0 when
 * unset.
 */
package com.lecloud.skin.actionlive.model;

/**
 * 活动直播的在线人数
 */
public class LinePeople {
    private String activityId;
    private int count;

    public String getActivityId() {
        return activityId;
    }

    public int getCount() {
        return count;
    }
}
