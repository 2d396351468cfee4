/*
 * Response model that xUtils fills through JsonResponseParser when a request names it as the
 * result type. ret and msg carry the outcome and data holds the list of ConsumptionBinding
 * entries. Each entry also has a public isSelected int that sits outside the getter/setter
 * pattern.
 */
package com.elrarix.yufei.bean;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Names the parser xUtils uses to turn the HTTP response text into this class.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ConsumptionBindingBean {
    private int ret;
    private String msg;
    /**
     * Null until set, so callers check it before iterating.
     */
    private List<ConsumptionBinding> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ConsumptionBinding> getData() {
        return data;
    }

    public void setData(List<ConsumptionBinding> data) {
        this.data = data;
    }

    public static class ConsumptionBinding {
        /**
         * A public int rather than a boolean; it starts at 0 and any code holding the entry can
         * change it directly.
         */
        public int isSelected;

        private int id;
        private String nickname;
        private String mobile;
        private String face;
        private int count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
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

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
