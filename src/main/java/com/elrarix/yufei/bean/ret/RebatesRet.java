/*
 * Response holder filled through JsonResponseParser, as its @HttpResponse annotation directs, with
 * an integer ret, a msg string and a list of Rebate entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.Rebate;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class RebatesRet {
    private int ret;
    private String msg;
    /**
     * Null until setList runs, not an empty list.
     */
    private List<Rebate> list;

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

    public List<Rebate> getList() {
        return list;
    }

    public void setList(List<Rebate> list) {
        this.list = list;
    }
}
