/*
 * Applies a font asset to a view and, recursively, to every TextView beneath it, caching each
 * loaded Typeface by asset name in a static map. changeTypeface loads or reuses the typeface, then
 * changeTypefaceWorker walks the tree, descending into ViewGroups through changeViewGroupTypeface.
 * The string constants name asset files to pass in.
 */
package com.cyrarex.linmedia.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtils {

    public static final String ROBOTO = "Roboto-Regular.ttf";
    public static final String ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static final String ROBOTO_LIGHT = "Roboto-Light.ttf";
    public static final String ROBOTO_LIGHT_ITALIC = "Roboto-LightItalic.ttf";
    public static final String ROBOTO_THIN = "Roboto-Thin.ttf";
    public static final String ROBOTO_CONDENSED = "RobotoCondensed-Regular.ttf";
    public static final String ROBOTO_CONDENSED_BOLD = "RobotoCondensed-Bold.ttf";
    public static final String ROBOTO_CONDENSED_ITALIC = "RobotoCondensed-Italic.ttf";
    public static final String ROBOTO_CONDENSED_LIGHT = "RobotoCondensed-Light.ttf";
    public static final String ROBOTO_CONDENSED_LIGHT_ITALIC = "RobotoCondensed-LightItalic.ttf";

    /**
     * Created lazily on first use and kept for the life of the process; keys are asset paths.
     */
    private static HashMap<String, Typeface> typefaceMap;

    public static void changeTypeface(final Context context, View view, String typeFaceString) {
        if (typefaceMap == null)
            typefaceMap = new HashMap<String, Typeface>();

        Typeface typeface;
        // A missing or null entry is loaded from assets; if loading throws, the error is logged
        // and the view tree is left unchanged.
        if (!typefaceMap.containsKey(typeFaceString) || typefaceMap.get(typeFaceString) == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), typeFaceString);
                typefaceMap.put(typeFaceString, typeface);
            } catch (Exception e) {
                Log.e("FontChanger", typeFaceString + " font asset not available");
                return;
            }
        }

        typeface = typefaceMap.get(typeFaceString);
        changeTypefaceWorker(typeface, view);
    }

    private static void changeTypefaceWorker(Typeface typeface, View view) {
        // TextView is checked first, so subclasses such as Button or EditText take the font; other
        // views that are not groups are skipped.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            changeViewGroupTypeface(typeface, (ViewGroup) view);
        }
    }

    private static void changeViewGroupTypeface(Typeface typeface, ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            changeTypefaceWorker(typeface, childView);
        }
    }
}
