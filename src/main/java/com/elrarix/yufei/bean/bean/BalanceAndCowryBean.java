/*
 * Result type that xUtils builds through JsonResponseParser, as its @HttpResponse annotation
 * directs. It carries an integer ret plus balance and integral values held as strings, so no
 * numeric parsing or rounding happens in this class.
 */
package com.elrarix.yufei.bean.bean;

import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BalanceAndCowryBean {
    private int ret;
    private String balance;
    private String integral;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
