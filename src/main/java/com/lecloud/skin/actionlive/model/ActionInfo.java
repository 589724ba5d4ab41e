/*
 * Read-only holder for one activity's fields. There are no setters and no constructor that takes
 * values, so the fields can only be filled through reflection. Unset fields stay null or 0.
 * activityStatus is returned as a plain int with no range check.
 */
package com.lecloud.skin.actionlive.model;

/**
 * 活动直播的活动信息
 */
public class ActionInfo {
    private String activityId;
    private String activityName;
    /** 0 未开始，1 直播中，2 已结束 */
    private int activityStatus;
    private String coverImgUrl;
    private String description;
    private long startTime;
    private long endTime;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
