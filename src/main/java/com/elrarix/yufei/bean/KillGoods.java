package com.elrarix.yufei.bean;

/** A flash-sale row: a product row with its former box price and the quantities sold and offered. */
public class KillGoods extends Goods {
    private String oldboxprice;
    private String quantity;
    private String oldquantity;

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
