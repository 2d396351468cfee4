/*
 * Response holder that xUtils builds through JsonResponseParser, per its @HttpResponse annotation,
 * pairing an integer ret and a msg string with a list of Address entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Address;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AddressListRet {
    private int ret;
    private String msg;
    /**
     * Null until setAddress runs, so reading it earlier gives null rather than an empty list.
     */
    private List<Address> address;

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

    public List<Address> getAddress() {
        return address;
    }

    public void setAddress(List<Address> address) {
        this.address = address;
    }
}
