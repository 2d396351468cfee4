/*
 * Response holder built by xUtils through JsonResponseParser, per the @HttpResponse annotation,
 * carrying an integer ret and a list of Area entries, with no msg field.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Area;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ProvinceRet {
    private int ret;
    /**
     * Null until setProvince runs.
     */
    private List<Area> province;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<Area> getProvince() {
        return province;
    }

    public void setProvince(List<Area> province) {
        this.province = province;
    }
}
