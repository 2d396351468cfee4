/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, carrying an
 * integer ret, a msg string and a list of Cartitem entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Cartitem;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CartRet {
    private int ret;
    private String msg;
    /**
     * Null until setCartlist runs. The class holds the list as given and does no totals or counts
     * over its items.
     */
    private List<Cartitem> cartlist;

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

    public List<Cartitem> getCartlist() {
        return cartlist;
    }

    public void setCartlist(List<Cartitem> cartlist) {
        this.cartlist = cartlist;
    }
}
