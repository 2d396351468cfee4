/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, with an
 * integer ret, a msg string, a list of SimpleOrder entries, an integer total, a totalfee string,
 * and name and face strings.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.SimpleOrder;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class TradingRet {
    private int ret;
    private String msg;
    /**
     * Null until setInfo runs.
     */
    private List<SimpleOrder> info;
    /**
     * Set on its own: nothing here ties it to the size of info. For example, total can be 40 while
     * info holds 10 entries.
     */
    private int total;
    /**
     * A string, so no sum over info happens here and no rounding is applied.
     */
    private String totalfee;
    private String name;
    /**
     * Kept as a raw string with no format check.
     */
    private String face;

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

    public List<SimpleOrder> getInfo() {
        return info;
    }

    public void setInfo(List<SimpleOrder> info) {
        this.info = info;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
