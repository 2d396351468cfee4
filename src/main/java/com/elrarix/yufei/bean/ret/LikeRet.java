/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, with an
 * integer ret, a msg string and a list of Goods.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class LikeRet {
    private int ret;
    private String msg;
    /**
     * Null until setList runs, and returned as the same reference it was set to.
     */
    private List<Goods> list;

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

    public List<Goods> getList() {
        return list;
    }

    public void setList(List<Goods> list) {
        this.list = list;
    }
}
