package com.elrarix.yufei.bean;

public class KillGoods {
    private int pid;
    private String name;
    private String picture;
    private String boxprice;
    private String oldboxprice;
    private String quantity;
    private String oldquantity;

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

    public String getBoxprice() {
        return boxprice;
    }

    public void setBoxprice(String boxprice) {
        this.boxprice = boxprice;
    }

    public String getOldboxprice() {
        return oldboxprice;
    }

    public void setOldboxprice(String oldboxprice) {
        this.oldboxprice = oldboxprice;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOldquantity() {
        return oldquantity;
    }

    public void setOldquantity(String oldquantity) {
        this.oldquantity = oldquantity;
    }
}
