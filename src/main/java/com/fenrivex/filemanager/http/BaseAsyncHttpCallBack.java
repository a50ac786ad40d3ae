/*
 * Response handler that keeps the last successful body, decoded as UTF-8, in result and its HTTP
 * status in status; onFailure only logs, so after a failure a fresh instance still holds an empty
 * result and status 0.
 */
package com.fenrivex.filemanager.http;

import com.fly.util.AbLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class BaseAsyncHttpCallBack extends AsyncHttpResponseHandler {

    /**
     * Both stay at these initial values until onSuccess runs.
     */
    public String result = "";
    public int status = 0;


    @Override
    public void onStart() {
        super.onStart();
        AbLog.v("onStart#");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            result = new String(responseBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        status = statusCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AbLog.v("onFailure#");
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
