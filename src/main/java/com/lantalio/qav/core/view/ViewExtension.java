/*
 * Reads a view's current click and long-click listener by reflection. View keeps them in a private
 * listener-info object and has no public getter for them. Any failure is logged and gives null,
 * the same result as a view whose listener info does not exist yet.
 */
package com.lantalio.qav.core.view;

import android.view.View;

import com.lantalio.qav.logger.Timber;

import java.lang.reflect.Field;

/**
 * Reads the listeners that a view holds now from View's listener info.
 */
public class ViewExtension {

    public static View.OnClickListener getOnClickListener(View view) {
        return (View.OnClickListener) getListener(view, "mOnClickListener");
    }

    public static View.OnLongClickListener getOnLongClickListener(View view) {
        return (View.OnLongClickListener) getListener(view, "mOnLongClickListener");
    }

    private static Object getListener(View view, String name) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            // The platform creates mListenerInfo lazily, so null here means no listener of any
            // kind has been set on the view.
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField(name);
            listenerField.setAccessible(true);
            return listenerField.get(info);
        } catch (Throwable e) {
            Timber.e(e, "read %s failure", name);
            return null;
        }
    }
}
