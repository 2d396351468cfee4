/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, with an
 * integer ret and two strings, msg and content. It has no list or nested object.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class DealRet {
    private int ret;
    private String msg;
    /**
     * Passed through as the raw string it was set to, with no formatting here.
     */
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
