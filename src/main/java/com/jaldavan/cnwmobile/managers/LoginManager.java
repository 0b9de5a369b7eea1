/*
 * Caches the signed-in user's profile in DataCach and reads it back. login and loginSync post the
 * credentials to the login URL and pass the returned UserInfo to setUserInfoData, which writes
 * each field under its own key and the whole object as Gson JSON under USER_INFO_DATA. Every
 * static getter re-parses that JSON on each call, so it sees the last value written. logout builds
 * its URL from the stored GUID, so it must run while the profile is still cached; its callback
 * then overwrites the profile and reopens the login screen.
 */
package com.jaldavan.cnwmobile.managers;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.datamodel.LoginData;
import com.jaldavan.cnwmobile.datamodel.UserInfo;
import com.jaldavan.cnwmobile.lib.DataCach;
import com.jaldavan.cnwmobile.lib.LogUtils;
import com.jaldavan.cnwmobile.lib.request.ResponseArgs;
import com.jaldavan.cnwmobile.lib.request.ResponseListener;
import com.jaldavan.cnwmobile.request.RequestManager;
import com.jaldavan.cnwmobile.ui.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class LoginManager 
{
	//************************************************************************
	// Private Static Members 
	//************************************************************************
    /** LogCat TAG */
    private static final String TAG = LogUtils.makeLogTag("LoginManager");
    
	//************************************************************************
	// Public Static Members 
	//************************************************************************
    public static final String USER_INFO_DATA = "USER_INFO_DATA";
    /**
     * setUserInfoData writes these per-field keys next to the JSON copy, but the getters in this
     * class read only USER_INFO_DATA.
     */
    public static final String USER_DATA_USERGUID = "USER_DATA_USERGUID";
    public static final String USER_DATA_FIRSTNAME = "USER_DATA_FIRSTNAME";
    public static final String USER_DATA_LASTNAME = "USER_DATA_LASTNAME";
    public static final String USER_DATA_TIMEZONEID = "USER_DATA_TIMEZONEID";
    public static final String USER_DATA_WEIGHTUOM = "USER_DATA_WEIGHTUOM";
    public static final String USER_DATA_SIZEUOM = "USER_DATA_SIZEUOM";
    public static final String USER_DATA_COURIERTYPE = "USER_DATA_COURIERTYPE";
    public static final String USER_DATA_APPLICATIONID = "USER_DATA_APPLICATIONID";
    public static final String USER_DATA_ERRORMESSAGE = "USER_DATA_ERRORMESSAGE";
    public static final String USER_DATA_ISAGENTDRIVER = "USER_DATA_ISAGENTDRIVER";
    
    
	//************************************************************************
	// Interfaces 
	//************************************************************************	
	/**
	 * Interface of event after refresh login token
	 */
	public interface AfterRefreshLogin
	{
		/**
		 * do action after refresh login token
		 * @param isLoggedIn if refresh work ok or not 
		 */
		public void doAfterLogin(boolean isLoggedIn);
	} // AfterRefreshLogin
	
	//************************************************************************
	// Private Static Members 
	//************************************************************************
    /** get instance of this class*/
    private static LoginManager _instance = null;
	private static UserInfo _userInfo;
	
	//************************************************************************
	// Private Members 
	//************************************************************************
	private String _userToken;
	private String _userRefreshToken;
	
	//************************************************************************
	// Constructor and singleton 
	//************************************************************************
    /**
     * constructor
     */
    private LoginManager()
    {
    	
    } // LoginManager
    
    /**
     * get instance of the class
     * @return instance of this class
     */
    public static synchronized LoginManager getInstance()
    {
        // The method is synchronized, so two threads calling it at once cannot each create a
        // separate instance.
        if (_instance == null)
        {
        	_instance = new LoginManager();
        	_userInfo = new UserInfo();
        }                
        return _instance;
    } // getInstance
    
	//************************************************************************
	// Public Methods
	//************************************************************************    
    /**
     * login
     * @param loginData
     */
    public void login(Context context, LoginData loginData)  
    {
    	// loginSync reads this same resource, so both paths hit the same endpoint.
    	String url = context.getResources().getString(R.string.url_pattern_login);
    	
    	// The credentials go in the body, as in loginSync, never in the URL
    	RequestManager.getInstance().postJSON(context, url, loginData, new ResponseListener<UserInfo>(UserInfo.class) 
    	{
    		@Override
    		public void onResponse(UserInfo response, ResponseArgs responseArgs)
    		{
    			// setUserInfoData treats a null argument as a logout, so a null response here
    			// would wipe the cached profile.
    			setUserInfoData(response);
    		} // onResponse
    	}, null, true);
    } // login
    
    /**
     * login
     * @param loginData
     * @return
     */
    public static UserInfo loginSync(Context context, LoginData loginData)  
    {
    	// Because this starts as null and the catch resets it, every failure path returns null.
    	UserInfo userInfo = null;
    	try 
    	{
			String url = context.getResources().getString(R.string.url_pattern_login);
			
	    	// A null response skips parsing, and the method returns null without touching the
	    	// cache.
	    	JSONObject response = RequestManager.getInstance().postJSONSync(context, url, loginData, false);
	    	if (response != null)
	    	{
		    	GsonBuilder gsonBuilder = new GsonBuilder();
	    		Gson gson = gsonBuilder.create();
	    		// Gson matches JSON keys to UserInfo field names. The result is cached before it
	    		// is returned, so the getters see the new user as soon as this call ends.
	    		userInfo = gson.fromJson(response.toString(), UserInfo.class);
	    		setUserInfoData(userInfo);
	    	} // if
	    	
		} // try
    	catch (Exception e) 
    	{
    		// This covers any exception, including a JSON parse error. If setUserInfoData had
    		// already run, the cache keeps the new data even though the caller gets null.
    		userInfo = null;
		} // catch
    	return userInfo;
    } // loginSync
    
    public static void logout(final Context ctx) 
    {
    	try
    	{
    		String url = ctx.getResources().getString(R.string.url_pattern_logout);
    		// For example, if the pattern resolves to P and the stored GUID is abc, the request
    		// goes to P/abc/. With no stored user, the GUID is null and the path becomes P/null/.
    		url += "/" + LoginManager.getUserData_GUID() + "/";
    		
    		RequestManager.getInstance().getData(ctx, url, new Response.Listener<String>() 
    		{
    			@Override
    			public void onResponse(String response) 
    			{
    				// This writes an empty UserInfo rather than null, so USER_INFO_DATA still
    				// holds JSON. getIsLoggedIn then reports false only if that object's UserGUID
    				// is null or empty. The cast on the next line requires ctx to be an Activity.
    				setUserInfoData(new UserInfo());
    				((Activity)ctx).finish();
    				// The current activity is finished before the login screen is started, so the
    				// screen the user logged out from is not left underneath it.
    				LoginActivity.startActivity(ctx);
    			} // onResponse
    		}, null, true);

    	}
    	catch(Exception e)
    	{

    	}

    } // logout
    
    public static String getUserData_GUID()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		// If the stored string is null, Gson returns null, and the method falls through to a null
		// GUID.
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		
		String userGuid = null;
		
		if (userInfo != null)
		{
			userGuid = userInfo.UserGUID;
		} // if
		return userGuid;
    } // getUserData_GUID
    
    public static UserInfo getUserData()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		// Unlike the other getters, this returns the whole parsed object, or null when nothing
		// parses. Each call produces a fresh copy, so changing it does not change the cache.
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		return userInfo;
    } // getUserData
    
    public static String getUserName()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		
		// This returns only FirstName, even though LastName is cached too.
		String firstName = null;
		
		if (userInfo != null)
		{
			firstName = userInfo.FirstName;
		} // if
		return firstName;
    } // getUserName
    
    public static String getCourierType()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		
		// The method returns null both when no user is stored and when the stored user has no
		// courier type.
		String courierType = null;
		
		if (userInfo != null)
		{
			courierType = userInfo.CourierType;
		} // if
		return courierType;
    } // getCourierType
    
    public static Boolean getIsAgentDriver()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		
		// The return type is a boxed Boolean, so null (no stored user) stays distinct from false;
		// unboxing the result without a check throws.
		Boolean isAgentDriver = null;
		
		if (userInfo != null)
		{
			isAgentDriver = userInfo.IsAgentDriver;
		} // if
		return isAgentDriver;
    } // getIsAgentDriver
    
    public static String getTimezoneID()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		
		// The value is the stored user's TimezoneID, or null if no user is cached.
		String timezoneId = null;
		
		if (userInfo != null)
		{
			timezoneId = userInfo.TimezoneID;
		} // if
		return timezoneId;
    } // getTimezoneID
    
    public static void setUserInfoData(UserInfo userInfo)
    {
		// A non-null user writes every field key plus the JSON. A null user clears all eleven
		// keys, which is the logged-out state.
		if (userInfo != null)
		{
			DataCach.setData(USER_DATA_USERGUID, userInfo.UserGUID);
			DataCach.setData(USER_DATA_FIRSTNAME, userInfo.FirstName);
			DataCach.setData(USER_DATA_LASTNAME, userInfo.LastName);
			DataCach.setData(USER_DATA_TIMEZONEID, userInfo.TimezoneID);
			DataCach.setData(USER_DATA_WEIGHTUOM, userInfo.WeightUOM);
			DataCach.setData(USER_DATA_SIZEUOM, userInfo.SizeUOM);
			DataCach.setData(USER_DATA_COURIERTYPE, userInfo.CourierType);
			DataCach.setData(USER_DATA_APPLICATIONID, userInfo.ApplicationID);
			DataCach.setData(USER_DATA_ERRORMESSAGE, userInfo.ErrorMessage);
			DataCach.setData(USER_DATA_ISAGENTDRIVER, userInfo.IsAgentDriver);
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			
			// The getters read this serialized copy, so it has to match the per-field keys written
			// above.
			String userInfoString = gson.toJson(userInfo);
			
			DataCach.setData(USER_INFO_DATA, userInfoString);
		} // if
		else
		{
			// Setting USER_INFO_DATA to null makes every getter return null, and makes
			// getIsLoggedIn return false.
			DataCach.setData(USER_INFO_DATA, null);
			DataCach.setData(USER_DATA_USERGUID, null);
			DataCach.setData(USER_DATA_FIRSTNAME, null);
			DataCach.setData(USER_DATA_LASTNAME, null);
			DataCach.setData(USER_DATA_TIMEZONEID, null);
			DataCach.setData(USER_DATA_WEIGHTUOM, null);
			DataCach.setData(USER_DATA_SIZEUOM, null);
			DataCach.setData(USER_DATA_COURIERTYPE, null);
			DataCach.setData(USER_DATA_APPLICATIONID, null);
			DataCach.setData(USER_DATA_ERRORMESSAGE, null);
			DataCach.setData(USER_DATA_ISAGENTDRIVER, null);
		} // else
    } // setUserInfoData
    
    public static boolean getIsLoggedIn()
    {
    	GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		String userInfoString = DataCach.getString(USER_INFO_DATA);
		UserInfo userInfo = gson.fromJson(userInfoString, UserInfo.class);
		
		boolean isLoggedIn = false;
		
		// Only a non-empty UserGUID counts as logged in. For example, a stored user with UserGUID
		// "" returns false, even though the profile JSON exists.
		if (userInfo != null && userInfo.UserGUID != null && userInfo.UserGUID.length() > 0)
		{
			isLoggedIn = true;
		} // if
		
    	return isLoggedIn;
    } // getIsLoggedIn
} // LoginManager
