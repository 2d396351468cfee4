/*
 * Response holder that xUtils fills through JsonResponseParser, as the @HttpResponse annotation
 * directs, with an integer ret, a msg string and a list of Collect entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Collect;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CollectRet {
    private int ret;
    private String msg;
    /**
     * Null until setCollections is called. The list is stored and returned as the same reference,
     * with no copy.
     */
    private List<Collect> collections;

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

    public List<Collect> getCollections() {
        return collections;
    }

    public void setCollections(List<Collect> collections) {
        this.collections = collections;
    }
}
