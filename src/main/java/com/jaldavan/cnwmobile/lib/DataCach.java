/*
 * Keeps settings in a static map placed in front of one private SharedPreferences file, named by
 * the preference_file_key resource. setData stores each value as its toString() text and caches
 * the object itself. Each typed getter uses a cached value of its own type; otherwise it parses
 * the stored text and caches the result. Every call gets its Context from
 * AppContext.getLoadedInstance().
 */
package com.jaldavan.cnwmobile.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.core.AppContext;

import java.util.HashMap;
import java.util.Map;

public class DataCach {
    /**
     * Process-lifetime map shared by all methods; after a restart every key is read again from the
     * file.
     */
    static Map _cach = new HashMap();

    /**
     * Any cached object comes back as its toString(), so a key set with 42 reads back as "42". A
     * missing key gives null and caches nothing.
     */
    public static String getString(String key){
        Context context = AppContext.getLoadedInstance();
        Object data = _cach.get(key);
        String result = data != null ? data.toString() : null;
        if(result == null){
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            result = prefs.getString(key, null);
            if(result != null)
                _cach.put(key, result);
        }
        return result;
    }

    /**
     * Non-numeric or out-of-range text throws NumberFormatException, and empty text gives null.
     * Example: after setData("n", 42L), the cached Long is skipped, "42" is parsed, and Integer 42
     * replaces it in the cache.
     */
    public static Integer getInt(String key){
        Context context = AppContext.getLoadedInstance();
        // A value cached as another type is read again from the preferences, as after a restart.
        Integer result = _cach.get(key) instanceof Integer ? (Integer) _cach.get(key) : null;
        if(result == null){
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String data = prefs.getString(key, null);
            if(data != null && data.length() != 0)
                result = Integer.parseInt(data);
            if(result != null)
                _cach.put(key, result);
        }
        return result;
    }

    /**
     * Works as getInt does, but parses with Long.parseLong.
     */
    public static Long getLong(String key){
        Context context = AppContext.getLoadedInstance();
        Long result = _cach.get(key) instanceof Long ? (Long) _cach.get(key) : null;
        if(result == null){
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String data = prefs.getString(key, null);
            if(data != null && data.length() != 0)
                result = Long.parseLong(data);
            if(result != null)
                _cach.put(key, result);
        }
        return result;
    }

    /**
     * parseBoolean gives true only for "true" in any case; any other non-empty text gives false,
     * not null.
     */
    public static Boolean getBool(String key){
        Context context = AppContext.getLoadedInstance();
        Boolean result = _cach.get(key) instanceof Boolean ? (Boolean) _cach.get(key) : null;
        if(result == null){
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String data = prefs.getString(key, null);
            if(data != null && data.length() != 0)
                result = Boolean.parseBoolean(data);
            if(result != null)
                _cach.put(key, result);
        }
        return result;
    }

    /**
     * Commits synchronously; a null value removes the key from both the map and the file, so every
     * getter then returns null.
     */
    public static void setData(String key, Object data){
        Context context = AppContext.getLoadedInstance();
        String strData = data == null ? null : data.toString();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(data != null){
            // The original object is cached, not its string form; a typed getter reads a value of
            // another type again from the preferences.
            _cach.put(key, data);
            editor.putString(key, strData);
        }else{
            _cach.remove(key);
            editor.remove(key);
        }
        editor.commit();
    }
}
