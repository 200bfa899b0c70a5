// Stand-in for xUtils 2 com.lidroid.xutils.http.RequestParams (the called members only).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a request: string fields (sent form-urlencoded), files (which make the body multipart/form-data,
 * string fields included), or one entity sent as it is.
 */
public class RequestParams {

    final List<String[]> stringParams = new ArrayList<>();
    final List<Object[]> fileParams = new ArrayList<>();
    HttpEntity bodyEntity;

    public void addBodyParameter(String name, String value) {
        stringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }
}
