/*
 * Response holder that xUtils fills through JsonResponseParser, as the @HttpResponse annotation
 * directs, carrying an integer ret, a msg string, a start and end time, and a list of KillGoods.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;
import com.elrarix.yufei.bean.KillGoods;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class KillsRet {
    private int ret;
    private String msg;
    /**
     * Kept as a string; nothing here parses it or checks it against endtime.
     */
    private String starttime;
    /**
     * Also unparsed, so this class keeps no rule that the end comes after the start.
     */
    private String endtime;
    /**
     * Null until setPros runs.
     */
    private List<KillGoods> pros;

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

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public List<KillGoods> getPros() {
        return pros;
    }

    public void setPros(List<KillGoods> pros) {
        this.pros = pros;
    }
}
