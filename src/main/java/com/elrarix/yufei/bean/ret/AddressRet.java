/*
 * Response holder filled through JsonResponseParser, as the @HttpResponse annotation directs, with
 * an integer ret, a msg string and a single Address rather than a list.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Address;
import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AddressRet {
    private int ret;
    private String msg;
    /**
     * Null until setDefaultaddress is called; nothing here supplies a fallback address.
     */
    private Address defaultaddress;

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

    public Address getDefaultaddress() {
        return defaultaddress;
    }

    public void setDefaultaddress(Address defaultaddress) {
        this.defaultaddress = defaultaddress;
    }
}
