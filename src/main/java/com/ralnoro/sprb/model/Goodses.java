/*
 * Holds one page of a goods listing: the item list plus a total and two page values. All three are
 * kept as Strings, so callers must parse them before doing arithmetic.
 */
package com.ralnoro.sprb.model;

import java.util.List;

public class Goodses {
    /**
     * Stays null until setGood_list is called, and the getter hands back the stored list itself.
     */
    private List<Goods> good_list;
    private String good_total;
    private String page_c;
    private String page_t;

    public List<Goods> getGood_list() {
        return good_list;
    }

    public void setGood_list(List<Goods> good_list) {
        this.good_list = good_list;
    }

    public String getGood_total() {
        return good_total;
    }

    public void setGood_total(String good_total) {
        this.good_total = good_total;
    }

    public String getPage_c() {
        return page_c;
    }

    public void setPage_c(String page_c) {
        this.page_c = page_c;
    }

    public String getPage_t() {
        return page_t;
    }

    public void setPage_t(String page_t) {
        this.page_t = page_t;
    }
}
