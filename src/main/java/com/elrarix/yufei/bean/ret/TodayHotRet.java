/*
 * Response holder that xUtils builds through JsonResponseParser, as the @HttpResponse annotation
 * directs, carrying an integer ret, a msg string and a list of TodayHot entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.TodayHot;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class TodayHotRet {
    private int ret;
    private String msg;
    /**
     * Null until setNewslist runs. The getter returns the stored reference, not a copy.
     */
    private List<TodayHot> newslist;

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

    public List<TodayHot> getNewslist() {
        return newslist;
    }

    public void setNewslist(List<TodayHot> newslist) {
        this.newslist = newslist;
    }
}
