/*
 * Declares one no-argument dispose method for implementers to provide.
 */
package com.jaldavan.cnwmobile.lib;

public interface IDisposable {
    void dispose();
}
