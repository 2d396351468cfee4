/*
 * Response holder built by xUtils with JsonResponseParser, per the @HttpResponse annotation,
 * carrying an integer ret and three string fields named one, two and three, with no msg field.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class Winery {
    private int ret;
    /**
     * These three strings are independent; nothing here orders or validates them.
     */
    private String one;
    private String two;
    private String three;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public String getThree() {
        return three;
    }

    public void setThree(String three) {
        this.three = three;
    }
}
