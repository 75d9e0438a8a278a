/*
 * Lets a caller replace a view's click, long-click, item-click, item-long-click and item-selected
 * listeners. Each method receives the view and the listener it holds now, and returns the listener
 * to install in its place.
 */
package com.lantalio.qav.core.cb;

import android.view.View;
import android.widget.AdapterView;

/**
 * Gives the listener to set in place of the one a view holds.
 */
public interface IViewBinder {

    View.OnClickListener injectOnClick(View view, View.OnClickListener listener);

    View.OnLongClickListener injectOnLongClickListener(View view, View.OnLongClickListener listener);

    AdapterView.OnItemClickListener injectOnItemClickListener(AdapterView view, AdapterView.OnItemClickListener listener);

    AdapterView.OnItemLongClickListener injectOnItemLongClickListener(AdapterView view, AdapterView.OnItemLongClickListener listener);

    AdapterView.OnItemSelectedListener injectOnItemSelectedListener(AdapterView view, AdapterView.OnItemSelectedListener listener);
}
