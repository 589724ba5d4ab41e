/*
 * Record for a single entry keyed by gzhid, with head image, source name and count kept as
 * Strings. Equality is decided by the id alone.
 */
package com.ralnoro.sprb.model;

import com.lidroid.xutils.db.annotation.Id;

public class Gzh {
   @Id(column = "gzhid")
   private String gzhid;
   private String headimage;
   private String sourcename;
   private String count;

    public String getGzhid() {
        return gzhid;
    }

    public void setGzhid(String gzhid) {
        this.gzhid = gzhid;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Only gzhid is compared. A non-Gzh argument throws ClassCastException, and a null argument or
     * a null id on this object throws NullPointerException; each of these is caught and yields
     * false.
     */
    @Override
    public boolean equals(Object o) {
        try{
            Gzh gzh = (Gzh)o;
            return this.gzhid.equals(gzh.getGzhid());
        }catch (Exception e){
            return false;
        }

    }
}
