/*
 * Callback handing a decoded zxing Result to its implementer.
 */
package com.jaldavan.cnwmobile.ui.interfaces.scanner;

import com.google.zxing.Result;

public interface OnRootResultHandler {
    void onRootHandleResult(Result result);
}
