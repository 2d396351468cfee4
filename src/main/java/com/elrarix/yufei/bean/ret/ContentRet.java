/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, with an
 * integer ret, a msg string and a list of Content entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Content;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ContentRet {
    private int ret;
    private String msg;
    /**
     * Holds Content items despite its name; it is null until setHots runs.
     */
    private List<Content> hots;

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

    public List<Content> getHots() {
        return hots;
    }

    public void setHots(List<Content> hots) {
        this.hots = hots;
    }
}
