/*
 * Response holder built by xUtils with JsonResponseParser, as the @HttpResponse annotation
 * directs, carrying an integer ret and a list of Area entries, with no msg field.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Area;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CountryRet {
    private int ret;
    /**
     * Null until setCountry runs.
     */
    private List<Area> country;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<Area> getCountry() {
        return country;
    }

    public void setCountry(List<Area> country) {
        this.country = country;
    }
}
