package com.jaldavan.cnwmobile.common;

/**
 * Lets a hosted fragment call a named method on its activity.
 */
public interface Communicator
{
    void communicate(String methodName, Object data);
}
