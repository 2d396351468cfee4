/*
 * Profile model parsed by xUtils through JsonResponseParser and kept in Myapplication through
 * setUserInfo. Unlike the other response models here, it has no ret or msg field. Numeric-looking
 * values are split between types: integral and balance are Strings, while identity, couponqu and
 * withdraw are ints.
 */
package com.elrarix.yufei.bean;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UserInfo {
    /**
     * The profile's own id; User holds mid separately, and nothing here ties the two together.
     */
    private int id;
    private String mobile;
    private String nickname;
    private String realname;
    private String email;
    private String face;
    /**
     * An int code; no meaning or range is enforced here.
     */
    private int identity;
    private String integral;
    private int couponqu;
    /**
     * Kept as text, so compare or add it only after parsing it to a number.
     */
    private String balance;
    private int withdraw;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public int getCouponqu() {
        return couponqu;
    }

    public void setCouponqu(int couponqu) {
        this.couponqu = couponqu;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }
}
