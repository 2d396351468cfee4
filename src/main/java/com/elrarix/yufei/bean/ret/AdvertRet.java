/*
 * Response holder built by xUtils with JsonResponseParser, per the @HttpResponse annotation, for
 * one advert: an integer ret plus picture, title and url strings. It has no msg field.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class AdvertRet {
    private int ret;
    private String pic;
    private String title;
    /**
     * Kept as a raw string; nothing here checks that it forms a valid address.
     */
    private String url;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
