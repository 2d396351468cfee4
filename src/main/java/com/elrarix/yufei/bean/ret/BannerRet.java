/*
 * Response holder that xUtils builds through JsonResponseParser, as its @HttpResponse annotation
 * directs, carrying an integer ret, a msg string and a list of Banner items.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Banner;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BannerRet {
    private int ret;
    private String msg;
    /**
     * Null until setData runs, not an empty list.
     */
    private List<Banner> data;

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

    public List<Banner> getData() {
        return data;
    }

    public void setData(List<Banner> data) {
        this.data = data;
    }
}
