/*
 * Data holder for one order, with its receiver details and a nested list of OrderProduct lines,
 * and no logic beyond getters and setters. Apart from is_invoice every scalar field is a String,
 * so status codes and amounts are compared and shown as text. Any sum needs totalprice parsed
 * first.
 */
package com.elrarix.yufei.bean;

import java.util.List;

public class Order {
    private String ordercode;
    private String totalprice;
    private String paytype;
    /**
     * status and crstatus are separate fields with no relation enforced here; code reading an
     * order's state must pick the one it means.
     */
    private String status;
    private String crstatus;
    private String express_code;
    private String express_num;
    private String nickname;
    private String remark;
    /**
     * An int flag among String fields, so it is compared with numbers, not text.
     */
    private int is_invoice;
    /**
     * Spelled receive_addres in the field and its accessors alike; callers must use that spelling.
     */
    private String receive_addres;
    private String receive_name;
    private String receive_mobile;
    /**
     * Null until set. OrderProduct is Serializable but Order is not, so single lines can be put
     * into an Intent extra while a whole Order cannot.
     */
    private List<OrderProduct> orderproduct;

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCrstatus() {
        return crstatus;
    }

    public void setCrstatus(String crstatus) {
        this.crstatus = crstatus;
    }

    public String getExpress_code() {
        return express_code;
    }

    public void setExpress_code(String express_code) {
        this.express_code = express_code;
    }

    public String getExpress_num() {
        return express_num;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(int is_invoice) {
        this.is_invoice = is_invoice;
    }

    public String getReceive_addres() {
        return receive_addres;
    }

    public void setReceive_addres(String receive_addres) {
        this.receive_addres = receive_addres;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public String getReceive_mobile() {
        return receive_mobile;
    }

    public void setReceive_mobile(String receive_mobile) {
        this.receive_mobile = receive_mobile;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this Order.
     */
    public List<OrderProduct> getOrderproduct() {
        return orderproduct;
    }

    public void setOrderproduct(List<OrderProduct> orderproduct) {
        this.orderproduct = orderproduct;
    }
}
