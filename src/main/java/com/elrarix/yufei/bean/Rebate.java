/*
 * Data holder for one rebate record whose six fields, mid included, are all Strings. Because User,
 * Address and Card hold mid as an int, matching a rebate to the logged-in user needs a conversion,
 * and amounts must be parsed before any arithmetic.
 */
package com.elrarix.yufei.bean;

public class Rebate {
    private String mid;
    private String name;
    private String forordercode;
    private String totalprice;
    private String rebatemoney;
    private String time;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getForordercode() {
        return forordercode;
    }

    public void setForordercode(String forordercode) {
        this.forordercode = forordercode;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getRebatemoney() {
        return rebatemoney;
    }

    public void setRebatemoney(String rebatemoney) {
        this.rebatemoney = rebatemoney;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
