/*
 * Wraps AdapterView item-click, item-selected and item-long-click listeners so each event is first
 * recorded through QAVLog, with the item position as text, and then forwarded to the wrapped
 * listener. The static setters wrap a listener unless it already is a QavListListener. They
 * install it directly on an AdapterView, or on any other non-null object by calling its setter of
 * the same name through invokeMethod. invokeMethod is shared with the other listener wrappers in
 * this package for that reflective path. Each callback times its own logging call and writes the
 * elapsed milliseconds to Timber.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.lantalio.qav.logger.Timber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * this class is deal with ListView or other AdapterView's listener.
 */
public class QavListListener implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {

    /**
     * At most one of these three is non-null, since each public constructor fills just one slot;
     * callbacks for an empty slot still log but forward nothing.
     */
    private final AdapterView.OnItemClickListener mItemClickListener;
    private final AdapterView.OnItemSelectedListener mItemSelectedListener;
    private final AdapterView.OnItemLongClickListener mItemLongClickListener;


    public QavListListener(AdapterView.OnItemClickListener listener) {
        this(listener, null, null);
    }

    public QavListListener(AdapterView.OnItemSelectedListener listener) {
        this(null, listener, null);
    }

    public QavListListener(AdapterView.OnItemLongClickListener listener) {
        this(null, null, listener);
    }

    private QavListListener(AdapterView.OnItemClickListener itemClickListener, AdapterView.OnItemSelectedListener itemSelectedListener, AdapterView.OnItemLongClickListener itemLongClickListener) {
        AdapterView.OnItemClickListener clickListener = itemClickListener;
        // Nested wrappers are unwrapped down to the first non-wrapper so one event is logged once,
        // not once per layer.
        while (clickListener instanceof QavListListener) {
            clickListener = ((QavListListener) clickListener).mItemClickListener;
        }
        AdapterView.OnItemSelectedListener selectedListener = itemSelectedListener;
        while (selectedListener instanceof QavListListener) {
            selectedListener = ((QavListListener) selectedListener).mItemSelectedListener;
        }
        AdapterView.OnItemLongClickListener longClickListener = itemLongClickListener;
        while (longClickListener instanceof QavListListener) {
            longClickListener = ((QavListListener) longClickListener).mItemLongClickListener;
        }
        mItemClickListener = clickListener;
        mItemSelectedListener = selectedListener;
        mItemLongClickListener = longClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long curClickTime = SystemClock.elapsedRealtime();
        // Logging happens before forwarding, so the record is written even if the wrapped listener
        // throws.
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(position), "onItemClick", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(position), "onItemLongClick", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        // Without a wrapped listener the long click is reported as not consumed.
        return mItemLongClickListener != null && mItemLongClickListener.onItemLongClick(parent, view, position, id);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(position), "onItemSelected", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        long curClickTime = SystemClock.elapsedRealtime();
        // With no selected item, the position text is "-1" and the AdapterView itself is logged as
        // the view.
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(-1), "onNothingSelected", parent);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onNothingSelected(parent);
        }
    }

    public static void setOnItemClickListener(Object adapterView, AdapterView.OnItemClickListener listener) {
        // A listener that is already a QavListListener is installed unchanged; null is wrapped
        // too, so events are still logged.
        if (!(listener instanceof QavListListener)) {
            listener = new QavListListener(listener);
        }
        if (adapterView instanceof AdapterView) {
            ((AdapterView) adapterView).setOnItemClickListener(listener);
        } else if (adapterView != null) {
            // A non-AdapterView object must declare setOnItemClickListener(OnItemClickListener) in
            // its class or a superclass, or invokeMethod throws.
            invokeMethod(adapterView, "setOnItemClickListener",
                    new Class[]{AdapterView.OnItemClickListener.class}, listener);
        }
    }

    public static void setOnItemSelectedListener(Object adapterView, AdapterView.OnItemSelectedListener listener) {
        if (!(listener instanceof QavListListener)) {
            listener = new QavListListener(listener);
        }
        if (adapterView instanceof AdapterView) {
            ((AdapterView) adapterView).setOnItemSelectedListener(listener);
        } else if (adapterView != null) {
            invokeMethod(adapterView, "setOnItemSelectedListener",
                    new Class[]{AdapterView.OnItemSelectedListener.class}, listener);
        }
    }

    public static void setOnItemLongClickListener(Object adapterView, AdapterView.OnItemLongClickListener listener) {
        if (!(listener instanceof QavListListener)) {
            listener = new QavListListener(listener);
        }
        if (adapterView instanceof AdapterView) {
            ((AdapterView) adapterView).setOnItemLongClickListener(listener);
        } else if (adapterView != null) {
            invokeMethod(adapterView, "setOnItemLongClickListener",
                    new Class[]{AdapterView.OnItemLongClickListener.class}, listener);
        }
    }

    /**
     * Searches the owner's class and then each superclass for a declared method with exactly these
     * parameter types, makes it accessible so private setters work, invokes it and returns its
     * result. A method missing from the whole chain raises a RuntimeException wrapping the last
     * NoSuchMethodException. A failure inside the invoked method, or an access error, is printed
     * and rethrown wrapped. owner must be non-null, and for a plain Object the loop never runs and
     * null is returned.
     */
    public static Object invokeMethod(Object owner, String methodName, Class[] argsClass, Object... args) {
        Class ownerClass = owner.getClass();
        NoSuchMethodException ex = null;
        // The loop stops at Object, so methods declared only on Object are never found.
        while (!ownerClass.equals(Object.class)) {
            try {
                Method method = ownerClass.getDeclaredMethod(methodName, argsClass);
                method.setAccessible(true);
                return method.invoke(owner, args);
            } catch (NoSuchMethodException e) {
                ex = e;
                ownerClass = ownerClass.getSuperclass();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        if (ex != null) {
            throw new RuntimeException(ex);
        } else {
            return null;
        }
    }
}
