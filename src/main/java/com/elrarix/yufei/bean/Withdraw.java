/*
 * Plain holder for one withdrawal record: a cash code, an amount and a creation time kept as
 * strings, plus an integer status. The money string is never parsed or checked here, and status
 * reads 0 until it is set.
 */
package com.elrarix.yufei.bean;

public class Withdraw {
    private String cashcode;
    private String money;
    private String createtime;
    private int status;

    public String getCashcode() {
        return cashcode;
    }

    public void setCashcode(String cashcode) {
        this.cashcode = cashcode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
