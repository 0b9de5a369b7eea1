/*
 * Turns a string listener into a typed one by parsing the raw response text with Gson into T. The
 * result is then passed with its ResponseArgs to the typed onResponse, which subclasses override.
 * Call setResponseArgs before the response arrives; otherwise a fresh default ResponseArgs is
 * passed.
 */
package com.jaldavan.cnwmobile.lib.request;

import com.android.volley.Response;
import com.jaldavan.cnwmobile.lib.DeserializerAnnotation;
import com.jaldavan.cnwmobile.lib.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;

public class ResponseListener<T> implements Response.Listener<String>
{
	private final String TAG = ResponseListener.class.getSimpleName();
	private final String DESERIALIZER = "Deserializer";

	private ResponseArgs _responseArgs;
	private Class<T> _clazz;

	public ResponseListener(Class<T> clazz)
	{
		this._clazz = clazz;
	}

	public void setResponseArgs(ResponseArgs responseArgs)
	{
		this._responseArgs = responseArgs;
	}

	public Class<T> getClazz()
	{
		return _clazz;
	}


	@Override
	public final void onResponse(String response)
	{
		T jsonObject = null;
		try
		{
			// for array types the deserializer is looked up on the element class
			final DeserializerAnnotation deserializerAnnotation = (_clazz.getComponentType() != null) ? _clazz.getComponentType().getAnnotation(DeserializerAnnotation.class) : _clazz.getAnnotation(DeserializerAnnotation.class);
			if (deserializerAnnotation != null)
			{
				// The annotation's clazz() names an adapter class, which is built with its
				// no-argument constructor and registered for the element type; for Foo[].class the
				// adapter covers Foo, and Gson still parses the whole array.
				Gson gson = new GsonBuilder().registerTypeAdapter((_clazz.getComponentType() != null) ? _clazz.getComponentType() : _clazz, deserializerAnnotation.clazz().getDeclaredConstructor().newInstance()).create();

				jsonObject = gson.fromJson(response, _clazz);
			}
			else
				jsonObject = new Gson().fromJson(response, getClazz());

		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			// If there is no no-argument constructor, the custom adapter is skipped and plain Gson
			// parsing is used instead.
			jsonObject = new Gson().fromJson(response, getClazz());
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		// This call still runs after the other reflective failures, in which case response is
		// null.
		onResponse(jsonObject, _responseArgs == null ? new ResponseArgs() : _responseArgs);
	}

	public void onResponse(T response, ResponseArgs customArgs)
	{
		LogUtils.d(TAG, String.valueOf(response));
	}
}
