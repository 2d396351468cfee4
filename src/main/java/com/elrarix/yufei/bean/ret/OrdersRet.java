/*
 * Response holder built by xUtils through JsonResponseParser, as its @HttpResponse annotation
 * directs, with an integer ret, a msg string and a list of OrderInfo entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.OrderInfo;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class OrdersRet {
    private int ret;
    private String msg;
    /**
     * Holds OrderInfo elements, whereas OrderssRet uses Order; it is null until set.
     */
    private List<OrderInfo> orders;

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

    public List<OrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
    }
}
