/*
 * Holds one subscribed source: its id, name, head image, and a list of MySubscribeSub entries.
 */
package com.ralnoro.sprb.model;

import java.util.List;

public class MySubscribe {

    private String id;
    private String sourcename;
    private String headimage;
    /**
     * This stays null until setInfolist runs, and the getter returns the stored list itself.
     */
    private List<MySubscribeSub> infolist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public List<MySubscribeSub> getInfolist() {
        return infolist;
    }

    public void setInfolist(List<MySubscribeSub> infolist) {
        this.infolist = infolist;
    }
}
