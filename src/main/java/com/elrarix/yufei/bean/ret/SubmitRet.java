/*
 * Response holder filled through JsonResponseParser, per its @HttpResponse annotation, carrying an
 * integer ret, a msg string, a total fee and an order number as strings, and a list of Goods.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class SubmitRet {
    private int ret;
    private String msg;
    /**
     * A string, so no rounding or numeric check happens here; callers must parse it to compute
     * with it.
     */
    private String total_fee;
    /**
     * Also kept as a raw string, unvalidated.
     */
    private String order_no;
    /**
     * A list of Goods held separately from the order fields; it is null until setErrorarr runs.
     */
    private List<Goods> errorarr;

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

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public List<Goods> getErrorarr() {
        return errorarr;
    }

    public void setErrorarr(List<Goods> errorarr) {
        this.errorarr = errorarr;
    }
}
