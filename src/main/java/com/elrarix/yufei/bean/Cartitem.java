package com.elrarix.yufei.bean;

/** A cart row: a product row with its quantity and selection mark. */
public class Cartitem extends Goods {
    private int quantity;
    private boolean selected;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
