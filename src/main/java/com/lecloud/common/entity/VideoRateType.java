/*
 * Four definition levels, each carrying the Chinese display label that getValue returns.
 */
package com.lecloud.common.entity;

/**
 * 清晰度
 */
public enum VideoRateType {
    STANDARD("标清"), HIGH("高清"), SUPER("超清"), ORIGINAL("原画");

    private final String value;

    VideoRateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
