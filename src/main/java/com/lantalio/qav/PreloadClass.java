/*
 * Resolves platform-internal and optional library classes, fields and methods by reflection, then
 * uses them to classify a window root and to read an image view's source URI. initClass does its
 * work once and caches the results in static fields. Each public method calls it first, so no
 * separate setup call is needed. A lookup that fails leaves its field null and is otherwise
 * ignored, so callers get fallback answers instead of exceptions.
 */
package com.lantalio.qav;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 这个类用于初始化一些需要反射处理的类
 *
 */
public class PreloadClass {

    /**
     * Null when neither known class name loads; class checks against it then never match.
     */
    private static Class decorViewClass;
    private static Class popupViewClass;
    private static Field viewsField;
    private static Object windowManagerInstance;

    /**
     * Null when the image library is absent, and getImageUrl then returns null at once.
     */
    private static Class<? extends ImageView> draweeViewClass;

    /**
     * These flags record whether the window manager's mViews field is stored as a list or as an
     * array.
     */
    private static boolean viewsIsList = false;
    private static boolean viewsIsArray = false;

    private static boolean isInited = false;

    /**
     * isInited is set only at the end, after every lookup has been tried, so a failed lookup is
     * not retried on later calls.
     */
    public static void initClass() {

        if (isInited) {
            return;
        }

        try {
            draweeViewClass = (Class<? extends ImageView>) Class.forName("com.facebook.drawee.view.DraweeView");

        } catch (Throwable e) {
            draweeViewClass = null;
        }

        String className;
        if (Build.VERSION.SDK_INT >= 17) {
            className = "android.view.WindowManagerGlobal";
        } else{
            className = "android.view.WindowManagerImpl";
        }

        try {
            Class<?> clazz = Class.forName(className);
            String windowMgrName;


            // The field holding the window manager singleton has a different name for API 17 and
            // up, for 13 to 16, and below 13.
            if (Build.VERSION.SDK_INT >= 17) {
                windowMgrName = "sDefaultWindowManager";
            } else if (Build.VERSION.SDK_INT >= 13) {
                windowMgrName = "sWindowManager";
            } else {
                windowMgrName = "mWindowManager";
            }

            viewsField = clazz.getDeclaredField("mViews");


            Field windowManagerField = clazz.getDeclaredField(windowMgrName);

            viewsField.setAccessible(true);

            if (viewsField.getType() == ArrayList.class) {
                viewsIsList = true;
            } else if (viewsField.getType() == View[].class) {
                viewsIsArray = true;
            }

            windowManagerField.setAccessible(true);
            // A static field, so it is read with a null receiver.
            windowManagerInstance = windowManagerField.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
        }

        try {

            // From API 23 DecorView may be either nested in PhoneWindow or a top-level class, so
            // both names are tried.
            if (Build.VERSION.SDK_INT >= 23) {



                try {
                    decorViewClass = Class.forName("com.android.internal.policy.PhoneWindow$DecorView");
                } catch (ClassNotFoundException e) {
                    decorViewClass = Class.forName("com.android.internal.policy.DecorView");
                }

            } else {
                decorViewClass = Class.forName("com.android.internal.policy.impl.PhoneWindow$DecorView");
            }
        } catch (ClassNotFoundException e) {

        }
        // Popup windows use a different root class name before API 23 than from API 23 on.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                popupViewClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
            } else {

                popupViewClass = Class.forName("android.widget.PopupWindow$PopupViewContainer");
            }
        } catch (ClassNotFoundException e) {

        }


        isInited = true;
    }

    public static String getMainWindowName() {
        return "/MainWindow";
    }

    /**
     * Checks run in order and the first match wins. A type equal to TYPE_BASE_APPLICATION is the
     * main window. Application types with the decor class are dialogs, and sub-window types with
     * the popup class are popups. Any other type below LAST_SYSTEM_WINDOW is custom. Views without
     * window layout params are classified by class alone, and anything unmatched is custom.
     */
    public static String getDecorName(View v) {
        initClass();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wd = (WindowManager.LayoutParams) layoutParams;
            int type = wd.type;
            if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return "/MainWindow";
            }
            if (type < WindowManager.LayoutParams.LAST_APPLICATION_WINDOW && v.getClass() == decorViewClass) {
                return "/DialogWindow";
            }
            if (type < WindowManager.LayoutParams.LAST_SUB_WINDOW && v.getClass() == popupViewClass) {
                return "/PopupWindow";
            }
            if (type < WindowManager.LayoutParams.LAST_SYSTEM_WINDOW) {
                return "/CustomWindow";
            }

        }


        Class<? extends View> aClass = v.getClass();
        if (aClass == decorViewClass) {
            return "/DialogWindow";
        } else if (aClass == popupViewClass) {
            return "/PopupWindow";
        }


        return "/CustomWindow";
    }


    /**
     * Walks from the image view's controller to its data source supplier, reads the captured image
     * request and returns that request's source URI. Each step depends on exact internal names and
     * class depth, so any mismatch throws, is caught, and gives null.
     */
    public static String getImageUrl(View v) {
        initClass();
        if (draweeViewClass == null) return null;
        if (draweeViewClass.isAssignableFrom(v.getClass())) {

            try {
                Class<? extends View> sdView = v.getClass();
                // getController is looked up as declared exactly two superclasses above the
                // runtime class, so it is found only for views at that depth.
                Method getControllerMethod = sdView.getSuperclass().getSuperclass().getDeclaredMethod("getController");
                getControllerMethod.setAccessible(true);
                Object invoke = getControllerMethod.invoke(v);

                Field mDataSourceSupplier = invoke.getClass().getDeclaredField("mDataSourceSupplier");
                mDataSourceSupplier.setAccessible(true);
                Object dataSourceSupplier = mDataSourceSupplier.get(invoke);

                Field field1 = dataSourceSupplier.getClass().getDeclaredFields()[3];
                String name1 = field1.getName();

                Field imageRequest = dataSourceSupplier.getClass().getDeclaredField("val$imageRequest");

                imageRequest.setAccessible(true);
                Object o = imageRequest.get(dataSourceSupplier);

                Method getSourceUri = o.getClass().getDeclaredMethod("getSourceUri");

                getSourceUri.setAccessible(true);
                Uri uri = (Uri) getSourceUri.invoke(o);
                return uri.toString();
            } catch (Throwable e) {
            }


        }
        return null;
    }
}
