/*
 * Wraps a context so its resources use the language chosen through LanguageManager. wrap starts
 * from DeviceUtils' storage context. Only when LanguageManager reports a changed language does it
 * set that locale on the configuration and derive a configured context from it; otherwise the
 * storage context is wrapped unchanged.
 */
package com.soldezo.alarmclock.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import com.velvatro.common.LanguageManager;
import com.velvatro.util.DeviceUtils;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper
{

    public LocaleContextWrapper(Context base)
    {
        super(base);
    }


	public static ContextWrapper wrap(Context context)
    {
    	Context context2=DeviceUtils.getStorageContext(context);
    	Configuration config = null;
		if(LanguageManager.isLanguageChanged(context2))
		{
	    	config = context2.getResources().getConfiguration();
	 		Locale locale = LanguageManager.getLocale();
			// Configuration.setLocale is used from API 24; older levels assign the locale field
			// directly.
			if (Build.VERSION.SDK_INT >= 24) 
			{
				setLocaleApi24(config, locale);
			}
			else
			{
				setLocaleLegacy(config,locale);
			}
			context2=createConfiguredContext(context2, config);
		}
		return new LocaleContextWrapper(context2);
    }
    
    private static void setLocaleLegacy(Configuration config,Locale locale)
    {
    	config.locale=locale;
    }

	@TargetApi(24)
    private static void setLocaleApi24(Configuration config,Locale locale) 
    {
        config.setLocale(locale);
    }

	@TargetApi(17)
	private static Context createConfiguredContext(Context context,Configuration config)
	{
		// From API 17 a separate context is created and the original is left alone. Below that,
		// the existing resources are updated in place, which affects everything sharing them.
		if (Build.VERSION.SDK_INT >= 17)
		{
			context = context.createConfigurationContext(config);
		}
		else
		{
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
		return context;
	}




}
