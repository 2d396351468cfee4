/*
 * Response holder built by xUtils with JsonResponseParser, as the @HttpResponse annotation
 * directs, holding an integer ret and a list of Area entries, with no msg field.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Area;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class StreetRet {
    private int ret;
    /**
     * Null until setStreet runs.
     */
    private List<Area> street;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<Area> getStreet() {
        return street;
    }

    public void setStreet(List<Area> street) {
        this.street = street;
    }
}
