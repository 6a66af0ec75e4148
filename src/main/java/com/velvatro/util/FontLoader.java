/*
 * Loads typefaces from bundled asset files once and hands them out by array index through a lazily
 * created shared instance. The public static index fields pick which loaded entry serves as the
 * default, bold or italic font.
 */
package com.velvatro.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader  {
    
    public static int defaultFontIndex = 0;
    public static int boldFontIndex = 0;
    public static int italicFontIndex = 0;
    
    private final String[] fontFileNames = new String[] {
        "regular.ttf",
    };
    
    private static FontLoader instance;
    private Typeface[] typefaces;
    
    // static methods:
    
    public static FontLoader getInstance(Context context) {
        // Built on the first call only; later calls ignore their context argument and return the
        // same instance.
        instance = instance == null ? new FontLoader(context) : instance;
        return instance;
    }
    
    public static Typeface getTypeface(Context context, int style) {
        // The style argument is a direct array index, so it must be below the number of font file
        // names, which allows only 0 here.
        return getInstance(context).typefaces[style];
    }
    
    public static Typeface getDefaultTypeface(Context context) {
        return getTypeface(context, defaultFontIndex);
    }
    
    // private constructor - singleton pattern:
    
    private FontLoader(Context context) {
        // The application context is used, so the long-lived instance keeps no reference to the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        typefaces = new Typeface[fontFileNames.length];
        for (int i = 0; i < fontFileNames.length; i++) {
            AssetManager assets = appContext.getAssets();
            String fileName = fontFileNames[i];
            Typeface typeface = Typeface.createFromAsset(assets, fileName);
            typefaces[i] = typeface;
        }
    }
}
