/*
 * Response holder built by xUtils through JsonResponseParser, as its @HttpResponse annotation
 * directs, holding an integer ret and two strings, version and version_url.
 */
package com.elrarix.yufei.bean.ret;

import com.elrarix.yufei.bean.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UpdateRet {
    private int ret;
    /**
     * Kept as a string; nothing here compares it with any other version.
     */
    private String version;
    /**
     * Also a raw string, not checked as an address.
     */
    private String version_url;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_url() {
        return version_url;
    }

    public void setVersion_url(String version_url) {
        this.version_url = version_url;
    }
}
