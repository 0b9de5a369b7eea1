package com.jaldavan.cnwmobile.managers;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Holds the language the user picked in Settings and applies it to the application and to each
 * activity. With no choice made, the system language is used.
 */
public class LocaleUtils
{
    private static Locale _locale;

    public static void setLocale(Locale locale)
    {
        _locale = locale;
        if (_locale != null)
            Locale.setDefault(_locale);
    }

    /**
     * Returns the language code of the chosen locale, such as "en" or "zh" (AppContext sets the
     * stored choice at start), else the system language.
     */
    public static String getSelectedLocale()
    {
        return _locale != null ? _locale.getLanguage() : Locale.getDefault().getLanguage();
    }

    /**
     * Must run before the activity reads any resource, so it is called from the activity
     * constructor; later the override can no longer be applied.
     */
    public static void updateConfig(ContextThemeWrapper wrapper)
    {
        if (_locale != null)
        {
            Configuration configuration = new Configuration();
            configuration.setLocale(_locale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    public static void updateConfig(Application app, Configuration configuration)
    {
        if (_locale != null)
        {
            Configuration config = new Configuration(configuration);
            config.setLocale(_locale);

            Resources resources = app.getBaseContext().getResources();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
