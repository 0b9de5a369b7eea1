package com.jaldavan.cnwmobile.common;

import com.android.volley.VolleyError;

/**
 * Result of a server call: call gets the parsed reply, callError the failure.
 */
public interface Callback<T>
{
    void call(T data);

    void callError(VolleyError error);
}
