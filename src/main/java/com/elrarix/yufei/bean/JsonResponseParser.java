/*
 * Turns an xUtils HTTP response body into result objects with fastjson. A List result type is
 * parsed as a JSON array of its first type argument, and any other type as one JSON object of the
 * result class; checkResponse accepts every response.
 */
package com.elrarix.yufei.bean;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        if (resultClass == List.class) {
            // Takes type argument 0 of the declared type, e.g. Goods from List<Goods>, which is
            // then cast to a Class for parseArray.
            Type type = ParameterizedTypeUtil.getParameterizedType(resultType, List.class, 0);
            return JSON.parseArray(result, (Class<?>) type);
        } else {
            return JSON.parseObject(result, resultClass);
        }
    }
}
