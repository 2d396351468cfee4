/*
 * Response model holding a ret code and a list of TypeBean entries, filled by xUtils through
 * JsonResponseParser. Each TypeBean carries a public int selected, outside the getter/setter
 * pattern, that starts at 0 and can be set directly by code showing the list. As with
 * ConsumptionBinding, the mark is an int rather than a boolean.
 */
package com.elrarix.yufei.bean;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class TypeBeanRet {
    private int ret;
    private List<TypeBean> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<TypeBean> getData() {
        return data;
    }

    public void setData(List<TypeBean> data) {
        this.data = data;
    }

    public static class TypeBean {
        public int selected;

        private int id;
        private String name;
        private String picture;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }
    }
}
