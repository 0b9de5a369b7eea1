/*
 * Hook that receives a Context when RequestManager's login-check path ends with the user not
 * logged in.
 */
package com.jaldavan.cnwmobile.request;

import android.content.Context;

public interface RequestFailActions {

    void OnRefreshLoginFailed(Context context);
}
