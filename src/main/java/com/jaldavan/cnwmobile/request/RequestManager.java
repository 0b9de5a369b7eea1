/*
 * Process-wide gateway that sends GET, POST and DELETE calls to paths under the service base URL
 * through one Volley queue. Asynchronous variants report to listeners, and blocking variants wait
 * on a RequestFuture. Failures become a RequestError, which reads the custom error headers and
 * shows an error dialog. When an asynchronous call fails with custom code "00010" and login
 * checking is on, it parks a replay action in currentQueries and runs
 * refreshLoginAndContinueQueries, which re-sends the parked calls once, with checking off, if the
 * user is logged in. Blocking calls retry themselves at most once, and getInstance returns null
 * until createInstance has run.
 */
package com.jaldavan.cnwmobile.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.lib.LogUtils;
import com.jaldavan.cnwmobile.lib.UIUtils;
import com.jaldavan.cnwmobile.lib.UrlUtils;
import com.jaldavan.cnwmobile.lib.request.ResponseListener;
import com.jaldavan.cnwmobile.managers.LoginManager;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RequestManager {
    protected static final String TAG = "RequestManager";
    /**
     * Set only by createInstance, and null until then.
     */
    private static RequestManager mInstance;
    /**
     * Single Volley queue shared by every call made through this manager.
     */
    protected RequestQueue mRequestQueue;
    /**
     * Application-wide context, so holding it in the singleton keeps no Activity in memory.
     * RequestError uses it for string resources and the current activity.
     */
    private AppContext mContext;
    /**
     * Service root read from the service_url resource; UrlUtils joins every relative path to it.
     */
    private String _base_URL;
    /**
     * Same names as the literal header strings checked in JsonObjectRequest and RequestError.
     */
    public static final String CUSTOM_ERROR_MESSAGE = "CustomErrorMessage";
    public static final String CUSTOM_ERROR_CODE = "CustomErrorCode";
    /**
     * True while refreshLoginAndContinueQueries runs its pass, so a second call during that time
     * returns at once instead of starting another pass.
     */
    boolean in_refreshLoginAndContinueQueries = false;
    boolean in_refreshLoginSync = false;


    /**
     * 30 seconds, that is 30000 ms. Used as the timeout in the retry policies of the asynchronous
     * calls; blocking calls keep Volley's default policy.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * Replay actions for asynchronous requests that failed with code "00010". A HashSet of
     * anonymous instances compares them by identity, so two identical requests are both kept, and
     * the replay order is not defined. All access locks on the set itself.
     */
    private final Set<QueryAction> currentQueries;
    /**
     * May be null; each use checks for that first.
     */
    private RequestFailActions mRequestFailActions;

    /**
     * Deferred re-send of one failed request. run receives whether the login pass succeeded, and
     * the actions built here only re-send when it is true.
     */
    private interface QueryAction {

        void run(boolean succeed);
    }

    /**
     * Private, so createInstance is the only way in. The given context's application must be an
     * AppContext, or the cast throws ClassCastException.
     */
    private RequestManager(Context context, RequestFailActions callback) {
        mContext = (AppContext) context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
        _base_URL = context.getResources().getString(R.string.service_url);
        currentQueries = new HashSet<>();
        mRequestFailActions = callback;
    }

    /**
     * Only the first call builds the instance; later calls, even with a different callback, are
     * ignored.
     */
    public static void createInstance(Context context, RequestFailActions callback) {
        if (mInstance == null) {
            mInstance = new RequestManager(context, callback);
        }
    }

    /**
     * Returns null if createInstance has not run yet.
     */
    public static synchronized RequestManager getInstance() {
        return mInstance;
    }

    /**
     * A filter that accepts every request cancels everything queued or in flight; Volley delivers
     * no listener callbacks for cancelled requests. Replays parked in currentQueries are left as
     * they are.
     */
    public void cancelAll() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }


    /**
     * Blocking POST: serializes obj with Gson, sends it as a JSON object and waits for the reply.
     * Returns the parsed response, or null once the error dialog or the login-fail hook has run.
     * Must not be called on the main thread, because future.get() waits with no timeout and Volley
     * delivers results on that thread.
     */
    public JSONObject postJSONSync(final Context context, final String url, Object obj, final boolean checkLoginExpire) {
        JSONObject jsonObject = null;
        try {
            String requestUrl = UrlUtils.appendToBaseURL(_base_URL, url);

            Gson gson = new Gson();
            // obj must serialize to a JSON object. A null obj becomes "null" and a list becomes an
            // array, and either makes this constructor throw JSONException; the catch then has no
            // VolleyError and shows the generic NetworkError dialog.
            jsonObject = new JSONObject(gson.toJson(obj));

            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonObject, future, future);

            mRequestQueue.add(request);
            UIUtils.showLoader(context);

            // On failure, get() throws an ExecutionException that wraps the VolleyError, and
            // RequestError unwraps it through getCause to read the headers.
            JSONObject jsonResponse = future.get();
            LogUtils.d(TAG, "onResponse");
            return jsonResponse;
        } catch (Exception e) {
            RequestError error = new RequestError(e);
            // Only custom code "00010" with checking still on gets special handling. The retry
            // passes false, so each call retries at most once.
            if ("00010".equals(error.customErrorCode) && checkLoginExpire) {
                in_refreshLoginSync = true;
                in_refreshLoginSync = false;
                // No login request is made here; the retry depends only on the current login
                // state. If the user is not logged in, the fail hook runs and null is returned
                // without an error dialog.
                if (LoginManager.getIsLoggedIn()) {
                    return postJSONSync(context, url, obj, false);
                } else {
                    if (mRequestFailActions != null) {
                        mRequestFailActions.OnRefreshLoginFailed(context);
                    }
                    return null;
                }
            }
            error.DisplayErrorDialog();
        }
        finally
        {
            // Runs on every path, including after a nested retry whose own finally has already
            // hidden the loader once.
            UIUtils.hideLoader();
        }

        return null;
    }

    /**
     * Blocking POST with login checking on.
     */
    public JSONObject postJSONSync(Context context, String url, Object obj) {
        return postJSONSync(context, url, obj, true);

    }

    /**
     * Asynchronous POST of obj serialized as JSON. On success the loader is hidden and the parsed
     * object goes to vListener. A failure with code "00010" while checkLoginExpire is true is
     * parked for replay and never reaches vErrorListener. Any other failure shows the error dialog
     * and then calls vErrorListener. Either listener may be null.
     */
    public void postJSON(final Context context,String vUrl, Object obj,final Response.Listener<JSONObject> vListener,final Response.ErrorListener vErrorListener,final boolean checkLoginExpire) {
        try {
            final String url = UrlUtils.appendToBaseURL(_base_URL, vUrl);

            com.google.gson.Gson gson = new com.google.gson.Gson();
            // If obj does not serialize to a JSON object, this throws before anything is queued,
            // so neither listener is called and only the catch's dialog appears.
            JSONObject jsonObj = new JSONObject(gson.toJson(obj));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.d(TAG, response.toString());
                    UIUtils.hideLoader();
                    if (vListener != null) {
                        vListener.onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + vUrl);
                    RequestError err = new RequestError(error);
                    // The replay calls this method again with checkLoginExpire false, so a second
                    // "00010" takes the normal error path instead of looping.
                    if ("00010".equals(err.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean succeed) {
                                if (succeed) {
                                    postJSON(context, vUrl, obj, vListener, vErrorListener, false);
                                }
                            }
                        };
                        // Queue first, then start the pass: resumeQueue only runs actions already
                        // in the set, and the pass finishes within the next call, so reversing
                        // these two would drop this request.
                        addToQueue(queryAction);
                        refreshLoginAndContinueQueries(context);
                    } else {
                        err.DisplayErrorDialog();
                        if (vErrorListener != null) {
                            vErrorListener.onErrorResponse(error);
                        }
                    }
                }
            });

            // 30000 ms timeout with zero retries, so the backoff multiplier never applies and a
            // timeout goes straight to the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley's cache is skipped, so every call reaches the server.
            jsonObjectRequest.setShouldCache(false);

            mRequestQueue.add(jsonObjectRequest);
            // Shown after queuing. The success listener hides it, and so does DisplayErrorDialog
            // before it shows any dialog.
            UIUtils.showLoader(context);
        } catch (Exception e) {
            RequestError err = new RequestError(e);
            err.DisplayErrorDialog();
        }
    }

    /**
     * Login checking on by default.
     */
    public void postJSON(final Context context, String vUrl, Object obj, final Response.Listener<JSONObject> vListener, final Response.ErrorListener vErrorListener) {
        postJSON(context, vUrl, obj, vListener, vErrorListener,true);
    }

    /**
     * Same flow as the JSONObject variant, but the listener receives the parsed object written
     * back out as a string by JSONObject.toString. showLoader controls both showing and hiding the
     * loader, and the replay keeps the same showLoader value.
     */
    public <T> void postJSON(final Context context, String vUrl, Object obj, final ResponseListener<T> vListener, final Response.ErrorListener vErrorListener,final boolean checkLoginExpire, final boolean showLoader) {
        try {
            final String url = UrlUtils.appendToBaseURL(_base_URL, vUrl);

            com.google.gson.Gson gson = new com.google.gson.Gson();
            JSONObject jsonObj = new JSONObject(gson.toJson(obj));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String responseString = response.toString();
                    LogUtils.d(TAG, responseString);
                    if (showLoader) {
                        UIUtils.hideLoader();
                    }
                    if (vListener != null) {
                        vListener.onResponse(responseString);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + vUrl);
                    RequestError err = new RequestError(error);
                    if ("00010".equals(err.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean succeed) {
                                if (succeed) {
                                    postJSON(context, vUrl, obj, vListener, vErrorListener, false, showLoader);
                                }
                            }
                        };
                        addToQueue(queryAction);
                        refreshLoginAndContinueQueries(context);
                    } else {
                        err.DisplayErrorDialog();
                        if (vErrorListener != null) {
                            vErrorListener.onErrorResponse(error);
                        }
                    }
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setShouldCache(false);

            mRequestQueue.add(jsonObjectRequest);

            if (showLoader) {
                UIUtils.showLoader(context);
            }
        } catch (Exception e) {
            RequestError err = new RequestError(e);
            err.DisplayErrorDialog();
        }
    }

    /**
     * Loader shown by default.
     */
    public <T> void postJSON(final Context context, String url, Object obj, final ResponseListener<T> vListener, final Response.ErrorListener vErrorListener, final boolean checkLoginExpire)
    {
        postJSON(context, url, obj, vListener, vErrorListener,checkLoginExpire,true);
    }

    /**
     * Login checking and loader both on by default.
     */
    public <T> void postJSON(final Context context, String url, Object obj, final ResponseListener<T> vListener, final Response.ErrorListener vErrorListener)
    {
        postJSON(context, url, obj, vListener, vErrorListener,true);
    }

    /**
     * Overloads are chosen by listener type: a Volley Response.Listener<String> goes to the
     * private queryData, and a ResponseListener goes to the public one. This overload keeps login
     * checking on.
     */
    public void getData(final Context context,String vUrl, Response.Listener<String> listener, Response.ErrorListener errorListener,boolean showLoader) {
        this.getData(context, vUrl, listener, errorListener,true,showLoader);
    }

    public void getData(final Context context,String vUrl, Response.Listener<String> listener, Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        this.queryData(context, vUrl, Request.Method.GET, listener, errorListener,checkLoginExpire, showLoader);
    }

    /**
     * Blocking GET with login checking on.
     */
    public String getDataSync(final Context context,String vUrl)
    {
        return getDataSync(context,vUrl,true);
    }

    /**
     * Blocking GET that returns the raw body, or null after a failure that has shown its dialog.
     * Unlike postJSONSync, a "00010" failure is retried once with checking off without looking at
     * login state, and a failed retry shows its dialog and returns null. Same main-thread rule as
     * postJSONSync.
     */
    public String getDataSync(final Context context,String vUrl,boolean checkLoginExpire) {
        String responseString = null;
        try {
            String url = UrlUtils.appendToBaseURL(_base_URL, vUrl);

            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, future, future);
            stringRequest.setShouldCache(false);
            mRequestQueue.add(stringRequest);
            UIUtils.showLoader(context);

            responseString = future.get();
        }
        catch (Exception e) {
            RequestError error = new RequestError(e);
            if ("00010".equals(error.customErrorCode) && checkLoginExpire) {
                in_refreshLoginSync = true;
                in_refreshLoginSync = false;
                responseString = getDataSync(context,vUrl,false);
            }  else {
                error.DisplayErrorDialog();
                responseString = null;
            }
        }
        finally
        {
            UIUtils.hideLoader();
        }
        return responseString;
    }

    /**
     * Generic GET that hands the raw response string to a ResponseListener.
     */
    public <T> void getData(final Context context,String vUrl, ResponseListener<T> listener, Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        this.queryData(context, vUrl, Request.Method.GET, listener, errorListener,checkLoginExpire, showLoader);
    }

    public <T> void getData(final Context context,String vUrl, ResponseListener<T> listener, Response.ErrorListener errorListener, final boolean showLoader) {
        // Login checking is always on.
        this.getData(context, vUrl, listener, errorListener, true, showLoader);
    }

    /**
     * Blocking GET decoded into type by Gson, with login checking on.
     */
    public <T> T getDataSync(Class<T> type, final Context context,String vUrl)
    {
        return getDataSync(type,context,vUrl,true);
    }

    /**
     * Returns the Gson-decoded body, or null after a failure. Like the string variant, "00010"
     * triggers one retry regardless of login state.
     */
    public <T> T getDataSync(Class<T> type, final Context context,String vUrl,final boolean checkLoginExpire) {
        try {
            final String url = UrlUtils.appendToBaseURL(_base_URL, vUrl);

            RequestFuture<String> future = RequestFuture.newFuture();
            StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, future, future);
            stringRequest.setShouldCache(false);
            mRequestQueue.add(stringRequest);
            UIUtils.showLoader(context);

            String responseString = future.get();
            // An empty body decodes to null without an error. A body Gson cannot read as type
            // throws JsonSyntaxException, which has no VolleyError, so it ends in the generic
            // NetworkError dialog and a null result.
            return new Gson().fromJson(responseString, type);
        } catch (Exception e) {
            RequestError error = new RequestError(e);
            if ("00010".equals(error.customErrorCode) && checkLoginExpire) {
                in_refreshLoginSync = true;
                in_refreshLoginSync = false;
                return getDataSync(type,context,vUrl,false);
            }
            error.DisplayErrorDialog();
        }
        finally
        {
            UIUtils.hideLoader();
        }
        return null;
    }

    /**
     * DELETE through the private queryData, always with the loader shown.
     */
    public void deleteData(final Context context,String vUrl, Response.Listener<String> listener, Response.ErrorListener errorListener, final boolean checkLoginExpire) {
        this.queryData(context, vUrl, StringRequest.Method.DELETE, listener, errorListener, checkLoginExpire,true);
    }

    /**
     * Login checking on by default.
     */
    public void deleteData(final Context context, String vUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.deleteData(context, vUrl, listener, errorListener, true);
    }

    /**
     * Same as above, but for a ResponseListener.
     */
    public <T> void deleteData(final Context context,String vUrl, ResponseListener<T> listener, Response.ErrorListener errorListener, boolean checkLoginExpire) {
        this.queryData(context, vUrl, StringRequest.Method.DELETE, listener, errorListener, checkLoginExpire,true);
    }

    public <T> void deleteData(final Context context, String vUrl, ResponseListener<T> listener, Response.ErrorListener errorListener) {
        this.deleteData(context, vUrl, listener, errorListener, true);
    }

    /**
     * Core asynchronous request for a Volley string listener. It joins vUrl to the base URL and
     * queues an uncached StringRequest with the given HTTP method. Failures are routed exactly as
     * in postJSON, including the one-time "00010" replay with checking off. The loader is hidden
     * before the listener runs.
     */
    private void queryData(final Context context, final String vUrl, final int method, final Response.Listener<String> listener, final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        try {
            final String url = UrlUtils.appendToBaseURL(_base_URL, vUrl);
            System.out.println(url);

            // This StringRequest does not look at the custom headers on a success status, so a 200
            // reply that carries them still reaches listener.
            StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(TAG, response);
                    if (showLoader) {
                        UIUtils.hideLoader();
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + vUrl);
                    RequestError err = new RequestError(error);
                    if ("00010".equals(err.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean succeed) {
                                if (succeed) {
                                    // Re-sends with the same method, listeners and loader setting.
                                    queryData(context, vUrl, method, listener, errorListener, false, showLoader);
                                }
                            }
                        };
                        addToQueue(queryAction);
                        refreshLoginAndContinueQueries(context);
                    } else {
                        err.DisplayErrorDialog();
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                }
            });

            // Same 30000 ms, no-retry policy as postJSON.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            // With showLoader false, nothing here shows or hides the loader, though
            // DisplayErrorDialog still hides it on the error path.
            if (showLoader) {
                UIUtils.showLoader(context);
            }
        } catch (Exception e) {
            RequestError err = new RequestError(e);
            err.DisplayErrorDialog();
        }
    }


    /**
     * Same as the private overload but for a ResponseListener, and here the listener runs before
     * the loader is hidden, so the loader is still visible while the response is handled.
     */
    public <T> void queryData(final Context context, final String vUrl, final int method, final ResponseListener<T> listener, final Response.ErrorListener errorListener, final boolean checkLoginExpire, final boolean showLoader) {
        try {
            final String url = UrlUtils.appendToBaseURL(_base_URL, vUrl);

            StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(TAG, response);

                    if (listener != null) {
                        listener.onResponse(response);
                    }

                    if (showLoader) {
                        UIUtils.hideLoader();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d(TAG, "error on " + vUrl);
                    RequestError err = new RequestError(error);
                    if ("00010".equals(err.customErrorCode) && checkLoginExpire) {
                        QueryAction queryAction = new QueryAction() {
                            @Override
                            public void run(boolean succeed) {
                                if (succeed) {
                                    queryData(context, vUrl, method, listener, errorListener, false, showLoader);
                                }
                            }
                        };
                        addToQueue(queryAction);
                        refreshLoginAndContinueQueries(context);
                    } else {
                        err.DisplayErrorDialog();
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                }
            });

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            stringRequest.setShouldCache(false);

            mRequestQueue.add(stringRequest);

            if (showLoader) {
                UIUtils.showLoader(context);
            }
        } catch (Exception e) {
            RequestError err = new RequestError(e);
            err.DisplayErrorDialog();
        }
    }

    /**
     * Each addition and the replay pass lock the set, so error callbacks and resumeQueue do not
     * interleave on it.
     */
    private void addToQueue(QueryAction action) {
        synchronized (currentQueries) {
            currentQueries.add(action);
        }
    }

    /**
     * Runs every parked action only when succeed is true, then empties the set either way; on
     * failure the parked requests are dropped and their error listeners are never called. Replays
     * are sent with checking off, so they cannot add to the set while it is being iterated.
     */
    private void resumeQueue(boolean succeed) {
        synchronized (currentQueries) {
            if (succeed) {
                for (QueryAction action : currentQueries) {
                    action.run(succeed);
                }
            }
            currentQueries.clear();
        }
    }

    /**
     * Runs at most one pass at a time. The callback object is invoked directly with the current
     * logged-in state, so the pass completes within this call. If the user is logged in, every
     * parked request is re-sent; otherwise the parked ones are dropped and the fail hook, if set,
     * receives the context.
     */
    private void refreshLoginAndContinueQueries(final Context context) {
        if (in_refreshLoginAndContinueQueries) {
            return;
        } else {
            in_refreshLoginAndContinueQueries = true;
        }

        new LoginManager.AfterRefreshLogin() {
            @Override
            public void doAfterLogin(boolean succeed) {
                resumeQueue(succeed);
                // Cleared after resumeQueue, so the next "00010" failure can start a new pass.
                in_refreshLoginAndContinueQueries = false;
                if (!succeed && mRequestFailActions != null) {
                    mRequestFailActions.OnRefreshLoginFailed(context);
                }
            }
        }.doAfterLogin(LoginManager.getIsLoggedIn());
    }

    private void processException(Exception error) {
        error.printStackTrace();

        VolleyError volleyError = null;

        if (error instanceof VolleyError)
            volleyError = (VolleyError) error;
        else if (error.getCause() instanceof VolleyError)
            volleyError = (VolleyError) error.getCause();

        if (volleyError != null) {
            if (volleyError.networkResponse != null) {
                String errorMessage = volleyError.networkResponse.headers.get("CustomErrorMessage");
                String errorCode = volleyError.networkResponse.headers.get("CustomErrorCode");

                if (errorMessage != null && errorMessage.length() != 0) {
                    UIUtils.hideLoader();
                    UIUtils.showErrorDialog(mContext.getCurrentActivity(), errorMessage);
                    return;
                }
            }

            if (volleyError instanceof NoConnectionError) {
                UIUtils.hideLoader();

                String message = mContext.getResources().getString(R.string.NoInternet);
                UIUtils.showErrorDialog(mContext.getCurrentActivity(), message);
            }
        }
    }

    /**
     * Non-static inner class, so it can reach mContext for resources and the current activity. The
     * VolleyError is taken from the exception itself or from its cause, as with the
     * ExecutionException thrown by RequestFuture.get(). Without a VolleyError, all three fields
     * stay null.
     */
    class RequestError {
        public VolleyError volleyError = null;
        String customErrorCode;
        String customError;

        public RequestError(Exception error) {
            if (error instanceof VolleyError)
                volleyError = (VolleyError) error;
            else if (error.getCause() instanceof VolleyError)
                volleyError = (VolleyError) error.getCause();

            // Errors such as a missing connection carry no network response, so both custom fields
            // stay null and only the class of volleyError decides the message.
            if(volleyError!=null && volleyError.networkResponse!=null)
            {
                customError = volleyError.networkResponse.headers.get("CustomErrorMessage");
                customErrorCode = volleyError.networkResponse.headers.get("CustomErrorCode");
            }
        }

        /**
         * Picks one message in priority order: a non-empty custom message from the server, then
         * the NoInternet string for a NoConnectionError, then the generic NetworkError string for
         * anything else, including non-Volley exceptions. Each branch hides the loader first.
         * Example: a reply carrying only CustomErrorCode "00010" and no message shows
         * NetworkError.
         */
        public void DisplayErrorDialog()
        {
            if (customError != null && customError.length() != 0) {
                UIUtils.hideLoader();
                UIUtils.showErrorDialog(mContext.getCurrentActivity(), customError);
            }
            else
            {
                if(volleyError!=null && volleyError instanceof NoConnectionError) {
                    UIUtils.hideLoader();

                    String message = mContext.getResources().getString(R.string.NoInternet);
                    UIUtils.showErrorDialog(mContext.getCurrentActivity(), message);
                }
                else {
                    UIUtils.hideLoader();

                    String message = mContext.getResources().getString(R.string.NetworkError);
                    UIUtils.showErrorDialog(mContext.getCurrentActivity(), message);
                }
            }
        }
    }
}
