/*
 * Stand-in for the app framework's SegmentedControl widget, which QavSegmentedControlListener
 * reads: a LinearLayout whose children are its segment buttons.
 */
package com.lantalio.framework.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout {

    public SegmentedControl(Context context) {
        super(context);
    }

    public List<View> getButtons() {
        List<View> buttons = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            buttons.add(getChildAt(i));
        }
        return buttons;
    }
}
