/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, with an
 * integer ret, a msg string and a list of Order entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.Order;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderssRet {
    private int ret;
    private String msg;
    /**
     * Holds Order elements, not OrderInfo as in OrdersRet; it is null until setOrders runs.
     */
    private List<Order> orders;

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

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
