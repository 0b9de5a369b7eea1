/*
 * Carries extra details with a parsed response; IsFromCache defaults to false.
 */
package com.jaldavan.cnwmobile.lib.request;

public class ResponseArgs
{
	public boolean IsFromCache;

	public ResponseArgs()
	{
		this.IsFromCache = false;
	}
}
