/*
 * Response holder built by xUtils with JsonResponseParser, per its @HttpResponse annotation,
 * holding only an integer ret and a list of Area entries, with no msg field.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Area;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CityRet {
    private int ret;
    /**
     * Null until setCitys runs.
     */
    private List<Area> citys;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<Area> getCitys() {
        return citys;
    }

    public void setCitys(List<Area> citys) {
        this.citys = citys;
    }
}
