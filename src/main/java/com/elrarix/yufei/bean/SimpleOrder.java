/*
 * Minimal product line with name, picture, price and num, all Strings. These are four of
 * OrderProduct's fields, without opid, iscomment or Serializable, so a SimpleOrder cannot go into
 * an Intent extra as is.
 */
package com.elrarix.yufei.bean;

public class SimpleOrder {
    private String name;
    private String picture;
    private String price;
    private String num;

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
}
