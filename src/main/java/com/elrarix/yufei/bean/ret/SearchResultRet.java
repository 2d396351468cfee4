/*
 * Response holder that xUtils builds through JsonResponseParser, per the @HttpResponse annotation,
 * carrying an integer ret, a msg string and two separate lists, one of Brand and one of Goods.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Brand;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class SearchResultRet {
    private int ret;
    private String msg;
    /**
     * Independent of goods_list: either list may be set or null on its own, and nothing here keeps
     * their sizes related.
     */
    private List<Brand> brandList;
    /**
     * Null until setGoods_list runs.
     */
    private List<Goods> goods_list;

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

    public List<Brand> getBrandList() {
        return brandList;
    }

    public void setBrandList(List<Brand> brandList) {
        this.brandList = brandList;
    }

    public List<Goods> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<Goods> goods_list) {
        this.goods_list = goods_list;
    }
}
