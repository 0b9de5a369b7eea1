/*
 * Volley JSON request that treats a response as a failure when it carries a non-empty
 * CustomErrorMessage or CustomErrorCode header, even if the status is a success. Otherwise it
 * parses the body as a JSON object. The failure keeps the whole NetworkResponse, so error handlers
 * such as RequestManager's RequestError can read those headers back.
 */
package com.jaldavan.cnwmobile.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String errorMessage = response.headers.get("CustomErrorMessage");
            String errorCode = response.headers.get("CustomErrorCode");

            // Either header alone is enough, and a header that is present but empty counts as
            // absent. Wrapping the response in the VolleyError keeps its headers for the error
            // listener.
            if ((errorMessage != null && errorMessage.length() > 0) ||
                (errorCode != null && errorCode.length() > 0)) {
                return Response.error(new VolleyError(response));
            } else {
                // Decodes with the charset named in the Content-Type header, or Volley's default
                // when none is given. A body that is a JSON array, such as "[1]", makes the
                // JSONObject constructor throw and ends as a ParseError.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                // an empty body is parsed as an empty JSON object
                if (jsonString.length() == 0)
                    jsonString = "{}";

                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Sends a bare media type, without the charset parameter that Volley's JSON request base would
     * otherwise add.
     */
    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
