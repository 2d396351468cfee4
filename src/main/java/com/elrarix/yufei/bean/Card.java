/*
 * Data holder for a bank card: owner mid, holder name, bank name and card number, and Serializable
 * so it can travel in Intent extras. card_num is a String, so leading zeros survive and no length
 * limit of int or long applies.
 */
package com.elrarix.yufei.bean;

import java.io.Serializable;

public class Card implements Serializable {
    private int id;
    private int mid;
    private String name;
    private String bank_name;
    private String card_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_num() {
        return card_num;
    }

    public void setCard_num(String card_num) {
        this.card_num = card_num;
    }
}
