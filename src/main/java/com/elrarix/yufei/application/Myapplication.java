/*
 * Initialises the xUtils library at start-up and keeps the logged-in User and UserInfo in memory
 * for the whole process; both stay null until their setters run.
 */
package com.elrarix.yufei.application;

import android.app.Application;

import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;

import org.xutils.x;

public class Myapplication extends Application {
    private User user;
    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }

    public User getLoginUser() {
        return user;
    }

    public void setLoginUser(User user) {
        this.user = user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
