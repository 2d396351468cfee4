/*
 * Response holder filled through JsonResponseParser, as its @HttpResponse annotation directs, with
 * an integer ret, a msg string and a list of Withdraw records.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.Withdraw;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class WithdrawRet {
    private int ret;
    private String msg;
    /**
     * Null until setList runs, not an empty list.
     */
    private List<Withdraw> list;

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

    public List<Withdraw> getList() {
        return list;
    }

    public void setList(List<Withdraw> list) {
        this.list = list;
    }
}
