/*
 * Holds only mid, the one value Myapplication keeps for the logged-in User.
 */
package com.elrarix.yufei.bean;

public class User {
    private int mid;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }
}
