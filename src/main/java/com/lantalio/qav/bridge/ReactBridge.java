/*
 * Reaches a React helper class only by reflection, so this code runs whether or not that class is
 * present at runtime. The singleton resolves its annotated Method fields and the helper's
 * getInstance result once. Each public call checks isSupport first and returns false or null when
 * support is missing or when the reflective call throws.
 */
package com.lantalio.qav.bridge;

import android.view.View;

import com.lantalio.qav.logger.Timber;

import java.lang.reflect.Method;

public class ReactBridge {
    private final static String STR_CLASS_NAME = "com.lantalio.react.init.QavManager";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully checked bridge to
     * other threads.
     */
    private static volatile ReactBridge instance;

    @BridgeMethod(method = "getInstance",
            owner = STR_CLASS_NAME,
            returnType = Object.class,
            isStatic = true)
    private Method getInstance;
    @BridgeMethod(describe = "判断是否为React的rootView", method = "isReactRootView",
            owner = STR_CLASS_NAME,
            parameters = {View.class},
            returnType = boolean.class)
    private Method isReactRootView;
    @BridgeMethod(method = "getAllTextWithRootView",
            owner = STR_CLASS_NAME,
            parameters = {View.class},
            returnType = java.lang.String.class)
    private Method getAllTextWithRootView;
    @BridgeMethod(method = "logPageToPage",
            owner = STR_CLASS_NAME,
            parameters = {View.class},
            returnType = boolean.class)
    private Method logPageToPage;

    private Object mInstance;
    private State mState = State.INIT;

    public static final ReactBridge getInstance() {
        if (instance == null) {
            synchronized (ReactBridge.class) {
                if (instance == null) {
                    ReactBridge bridge = new ReactBridge();
                    // Support is checked before assignment, so no thread sees an instance still in
                    // the INIT state.
                    bridge.checkSupport();
                    instance = bridge;
                }
            }
        }
        return instance;
    }

    private ReactBridge() {

    }

    public boolean isReactRootView(View view) {
        if (isSupport()) {
            Object object = BridgeMethodCreator.apply(mInstance, isReactRootView, view);
            if (object != null) {
                // Unboxes the Boolean returned through reflection; a null result from apply falls
                // through to false.
                return (boolean) object;
            }
        }
        return false;
    }

    public String getTexts(View view) {
        if (!isSupport()) {
            return null;
        }
        return BridgeMethodCreator.apply(mInstance, getAllTextWithRootView, view);
    }

    public boolean logPageToPage(View view) {
        if (isSupport()) {
            Object object = BridgeMethodCreator.apply(mInstance, logPageToPage, view);
            if (object != null) {
                return (boolean) object;
            }
        }
        return false;
    }

    public boolean isSupport() {
        if (mState == State.INIT) {
            checkSupport();
        }
        return mState == State.SUCCESS;
    }

    void checkSupport() {
        try {
            BridgeMethodCreator.creatorBy(this);
            // Passing null as the receiver requires the helper's getInstance to be static;
            // otherwise invoke throws and the state becomes FAILURE.
            mInstance = getInstance.invoke(null);
            mState = State.SUCCESS;
        } catch (Throwable e) {
            Timber.e(e, "not support react native!");
            // FAILURE is never reset, so a missing helper is detected once and every later call
            // returns false or null.
            mState = State.FAILURE;
        }
    }
}
