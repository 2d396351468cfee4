/*
 * Response holder that xUtils builds through JsonResponseParser, as the @HttpResponse annotation
 * directs, carrying an integer ret, a msg string and a list of UserInfo entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.UserInfo;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UsersRet {
    private int ret;
    private String msg;
    /**
     * Null until setData runs, and returned as the same reference.
     */
    private List<UserInfo> data;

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

    public List<UserInfo> getData() {
        return data;
    }

    public void setData(List<UserInfo> data) {
        this.data = data;
    }
}
