/*
 * Response holder that xUtils builds through JsonResponseParser, as the @HttpResponse annotation
 * directs, carrying an integer ret, a msg string, a nested UserInfo, and two more integers, audit
 * and mid.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.UserInfo;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class LoginRet {
    private int ret;
    private String msg;
    /**
     * Null until setUserinfo runs, so callers reading it need a null check.
     */
    private UserInfo userinfo;
    /**
     * An int, so it reads 0 when never set, the same as an explicit 0.
     */
    private int audit;
    /**
     * Likewise reads 0 when unset.
     */
    private int mid;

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

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
