/*
 * One product line of an Order. opid, name, picture, price and num are all Strings, and
 * Serializable lets a single line be passed in an Intent extra. The class holds no logic.
 */
package com.elrarix.yufei.bean;

import java.io.Serializable;

public class OrderProduct implements Serializable {
    private String opid;
    private String name;
    private String picture;
    private String price;
    private String num;
    /**
     * An int flag; nothing here limits it to particular values.
     */
    private int iscomment;

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getIscomment() {
        return iscomment;
    }

    public void setIscomment(int iscomment) {
        this.iscomment = iscomment;
    }
}
