/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, with an
 * integer ret, a msg string and a list of Brand entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Brand;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BrandsRet {
    private int ret;
    private String msg;
    /**
     * Stays null until setBrands is called, so an unset list reads as null rather than empty.
     */
    private List<Brand> brands;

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

    public List<Brand> getBrands() {
        return brands;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }
}
