/*
 * Response model with a ret code and one nested MyService object, parsed by xUtils through
 * JsonResponseParser. data is a single object, not a list, so callers read its fields directly;
 * getData() returns null until it has been set.
 */
package com.elrarix.yufei.bean;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class MyServiceBean {
    private int ret;
    private MyService data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public MyService getData() {
        return data;
    }

    public void setData(MyService data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created by reflection without an enclosing MyServiceBean
     * instance.
     */
    public static class MyService {
        private String nickname;
        private String streetDetails;
        private String mobile;
        private String face;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getStreetDetails() {
            return streetDetails;
        }

        public void setStreetDetails(String streetDetails) {
            this.streetDetails = streetDetails;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }
    }
}
