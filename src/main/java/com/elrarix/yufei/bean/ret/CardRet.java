/*
 * Response holder that xUtils builds through JsonResponseParser, as the @HttpResponse annotation
 * directs, with an integer ret, a msg string and a list of Card entries.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Card;
import com.elrarix.yufei.bean.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class CardRet {
    private int ret;
    private String msg;
    /**
     * Null until setCard runs; it is not created empty.
     */
    private List<Card> card;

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

    public List<Card> getCard() {
        return card;
    }

    public void setCard(List<Card> card) {
        this.card = card;
    }
}
