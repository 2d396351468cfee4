/*
 * Data holder with three Strings and no logic; click and zan stay text, so any numeric use or
 * sorting must parse them first.
 */
package com.elrarix.yufei.bean;

public class TodayHot {
    private String picture;
    private String click;
    private String zan;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }
}
