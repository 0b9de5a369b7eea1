package com.jaldavan.cnwmobile.common;

/**
 * The sign-in field being validated.
 */
public enum ValidationType
{
    Login,
    Password
}
