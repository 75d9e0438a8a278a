/*
 * Implements IViewBinder by wrapping the listener a view holds in QavOnClickListener,
 * QavOnLongClickListener or QavListListener. The view argument is never used. The three
 * adapter-view methods all return a QavListListener, so one class serves item-click,
 * item-long-click and item-selected listeners.
 */
package com.lantalio.qav.uelog;

import android.view.View;
import android.widget.AdapterView;

import com.lantalio.qav.core.cb.IViewBinder;

/**
 * Wraps each listener in its logging wrapper; the wrappers strip nested wrappers, so rebinding
 * never logs twice.
 */
public class MyViewBinder implements IViewBinder {

    @Override
    public View.OnClickListener injectOnClick(View view, View.OnClickListener listener) {
        return new QavOnClickListener(listener);
    }

    @Override
    public View.OnLongClickListener injectOnLongClickListener(View view, View.OnLongClickListener listener) {
        return new QavOnLongClickListener(listener);
    }

    @Override
    public AdapterView.OnItemClickListener injectOnItemClickListener(AdapterView view, AdapterView.OnItemClickListener listener) {
        // The same type is returned by the two methods below, so QavListListener must implement
        // all three adapter listener interfaces for these returns to compile.
        return new QavListListener(listener);
    }

    @Override
    public AdapterView.OnItemLongClickListener injectOnItemLongClickListener(AdapterView view, AdapterView.OnItemLongClickListener listener) {
        return new QavListListener(listener);
    }

    @Override
    public AdapterView.OnItemSelectedListener injectOnItemSelectedListener(AdapterView view, AdapterView.OnItemSelectedListener listener) {
        return new QavListListener(listener);
    }
}
