/*
 * Flat response model parsed by xUtils through JsonResponseParser: ret and msg, then day, month
 * and reward as Strings and inviterNum as an int. Being Strings, those three values reach the
 * screen exactly as received, with no rounding or formatting here.
 */
package com.elrarix.yufei.bean;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class IncomeBean {
    private int ret;
    private String msg;
    private String day;
    private String month;
    private String reward;
    private int inviterNum;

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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public int getInviterNum() {
        return inviterNum;
    }

    public void setInviterNum(int inviterNum) {
        this.inviterNum = inviterNum;
    }
}
