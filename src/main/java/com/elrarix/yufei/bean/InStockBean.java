/*
 * Response model for a stock list: a ret code and a list of InStock entries, parsed by xUtils
 * through JsonResponseParser. StockAdapter reads number, createtime and sp_id from each entry.
 */
package com.elrarix.yufei.bean;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class InStockBean {
    private int ret;
    private List<InStock> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<InStock> getData() {
        return data;
    }

    public void setData(List<InStock> data) {
        this.data = data;
    }

    public static class InStock {
        /**
         * StockAdapter puts this value into the Intent under the key "sp_id" to open
         * InStockActivity for the item.
         */
        private int sp_id;
        private String name;
        private String picture;
        /**
         * An int, so StockAdapter appends it straight to the quantity label; createtime, by
         * contrast, is shown as empty text when null.
         */
        private int number;
        private String createtime;

        public int getSp_id() {
            return sp_id;
        }

        public void setSp_id(int sp_id) {
            this.sp_id = sp_id;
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

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
