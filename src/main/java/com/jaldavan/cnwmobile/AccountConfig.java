/*
 * Holds the constant account type, default account name and the main and refresh token type
 * strings.
 */
package com.jaldavan.cnwmobile;

public class AccountConfig {
    public static final String ACCOUNT_TYPE = "com.jaldavan.cnwmobile";

    public static final String ACCOUNT_NAME = "New account";

    // Authentication token types
    public static final String AUTHTOKEN_TYPE_MAIN = "User Token";
    public static final String AUTHTOKEN_TYPE_REFRESH = "User Refresh Token";
}
