/*
 * Response holder built by xUtils through JsonResponseParser, per its @HttpResponse annotation,
 * pairing an integer ret with a single Goods value.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class HotRet {
    private int ret;
    /**
     * Typed as Goods, not String, so its getter returns a Goods object or null.
     */
    private Goods msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public Goods getMsg() {
        return msg;
    }

    public void setMsg(Goods msg) {
        this.msg = msg;
    }
}
