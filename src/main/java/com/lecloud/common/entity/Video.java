package com.lecloud.common.entity;

/**
 * One rate's "play_url" of a GPC answer; main_url is Base64.
 */
public class Video {

    private String main_url;
    private String definition;

    public String getMain_url() {
        return main_url;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
