/*
 * Subclass of Volley's StringRequest whose two constructors only forward to the superclass;
 * response parsing and delivery are inherited unchanged.
 */
package com.jaldavan.cnwmobile.request;

import com.android.volley.Response;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
