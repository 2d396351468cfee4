/*
 * Response holder filled through JsonResponseParser, per the @HttpResponse annotation, carrying an
 * integer ret, a msg string and a single Card.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.Card;
import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class NewCardRet {
    private int ret;
    private String msg;
    /**
     * One Card, not a list, unlike the card field in CardRet; it is null until set.
     */
    private Card card;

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

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
