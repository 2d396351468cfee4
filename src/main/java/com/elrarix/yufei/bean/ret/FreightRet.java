/*
 * Holds a freight reply that JsonResponseParser builds from JSON, chosen through the HttpResponse
 * annotation. ret and msg carry the status, errorarr carries a list of goods, and totalfreight is
 * kept as text. Two flag and fee pairs describe delivery to the door and courier shipping, with
 * flags stored as int and fees as double.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class FreightRet {
    /**
     * These fields are private, so fastjson fills them through the matching setters; renaming a
     * setter changes which JSON key it binds.
     */
    private int ret;
    private String msg;
    private List<Goods> errorarr;
    /**
     * Kept as a String, so the total is shown as the server sends it and must be parsed before any
     * arithmetic.
     */
    private String totalfreight;

    private int ifcanoffline; //是否支持送货上门
    private double offlinefee; //上门费

    private int iscanonline; //是否支持快递
    private double onlinefee; //快递费

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Goods> getErrorarr() {
        return errorarr;
    }

    public void setErrorarr(List<Goods> errorarr) {
        this.errorarr = errorarr;
    }

    public String getTotalfreight() {
        return totalfreight;
    }

    public void setTotalfreight(String totalfreight) {
        this.totalfreight = totalfreight;
    }

    public int getIfcanoffline() {
        return ifcanoffline;
    }

    public void setIfcanoffline(int ifcanoffline) {
        this.ifcanoffline = ifcanoffline;
    }

    public double getOfflinefee() {
        return offlinefee;
    }

    public void setOfflinefee(double offlinefee) {
        this.offlinefee = offlinefee;
    }

    public int getIscanonline() {
        return iscanonline;
    }

    public void setIscanonline(int iscanonline) {
        this.iscanonline = iscanonline;
    }

    public double getOnlinefee() {
        return onlinefee;
    }

    public void setOnlinefee(double onlinefee) {
        this.onlinefee = onlinefee;
    }
}
