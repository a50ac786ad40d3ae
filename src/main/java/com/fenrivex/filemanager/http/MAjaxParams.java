/*
 * Request parameter set for the async HTTP client that, as shown, behaves like RequestParams: each
 * override passes its arguments straight to the superclass.
 */
package com.fenrivex.filemanager.http;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MAjaxParams extends RequestParams {


    /**
     * putBaseParams runs at construction; its body is empty, so a new instance adds nothing beyond
     * what the superclass starts with.
     */
    public MAjaxParams() {
        putBaseParams();
    }

    /**
     * Called only from the constructor; anything put here is added to every new instance before
     * callers add their own keys.
     */
    private void putBaseParams() {
    }

    @Override
    public void put(String key, String value) {
        super.put(key, value);
    }

    @Override
    public void put(String key, File file) throws FileNotFoundException {
        super.put(key, file);
    }

    @Override
    public void put(String key, InputStream stream) {
        super.put(key, stream);
    }

    @Override
    public void put(String key, InputStream stream, String name) {
        super.put(key, stream, name);
    }

    @Override
    public void put(String key, InputStream stream, String name, String contentType) {
        super.put(key, stream, name, contentType);
    }

    @Override
    public void remove(String key) {
        super.remove(key);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    protected List<BasicNameValuePair> getParamsList() {
        return super.getParamsList();
    }

    @Override
    public String getParamString() {
        return super.getParamString();
    }
}
