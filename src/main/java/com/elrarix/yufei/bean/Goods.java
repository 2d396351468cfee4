/*
 * Base product row that Cartitem, Collect and KillGoods extend, so any field added here appears in
 * all three. price, boxprice and formerPrice are Strings, so arithmetic on them must parse the
 * text first and handle values that are not numbers.
 */
package com.elrarix.yufei.bean;

public class Goods {
    private int pid;
    private String name;
    private String picture;
    private String price;
    private String boxprice;
    private String formerPrice;
    private int num;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    public String getBoxprice() {
        return boxprice;
    }

    public void setBoxprice(String boxprice) {
        this.boxprice = boxprice;
    }

    public String getFormerPrice() {
        return formerPrice;
    }

    public void setFormerPrice(String formerPrice) {
        this.formerPrice = formerPrice;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
