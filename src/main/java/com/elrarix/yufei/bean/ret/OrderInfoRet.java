/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, carrying an
 * integer ret, a msg string and one OrderInfo.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.OrderInfo;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderInfoRet {
    private int ret;
    private String msg;
    /**
     * Null until setOrderinfo runs; this class offers no empty default.
     */
    private OrderInfo orderinfo;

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

    public OrderInfo getOrderinfo() {
        return orderinfo;
    }

    public void setOrderinfo(OrderInfo orderinfo) {
        this.orderinfo = orderinfo;
    }
}
