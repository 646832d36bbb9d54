/*
 * Looks up view, drawable and layout resource ids from their string names by forwarding to the
 * inherited lookups, so screens can find resources by name alone.
 */
package com.brivofen.nfc.config;

import android.content.Context;

/**
 * 按名称取资源id
 */
public class ResourceHelper extends com.brivofen.nfcload.config.ResourceHelper {

    public static int getId(Context context, String name) {
        return getViewId(context, name);
    }

    public static int getDrawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }
}
