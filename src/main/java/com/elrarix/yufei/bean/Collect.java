package com.elrarix.yufei.bean;

/** A favourite: a product row with its selection mark. */
public class Collect extends Goods {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
