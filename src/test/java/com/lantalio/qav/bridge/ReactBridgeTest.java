/*
 * Builds a small view tree under a FrameLayout subclass named ReactRootView. It checks that
 * ReactBridge reports support, that it treats only that root as a React root, and that it joins
 * the TextView texts under the root.
 */
package com.lantalio.qav.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactBridgeTest {

    /**
     * Only the simple class name matters: the React module's QavManager takes any view whose class
     * is named ReactRootView as a root, so a bare nested FrameLayout subclass is enough.
     */
    public static class ReactRootView extends FrameLayout {
        public ReactRootView(Context context) {
            super(context);
        }
    }

    @Test
    public void answersThroughTheReactModule() {
        Context context = RuntimeEnvironment.getApplication();
        ReactRootView root = new ReactRootView(context);
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText("Hotels");
        TextView price = new TextView(context);
        price.setText("From 99");
        row.addView(title);
        row.addView(price);
        root.addView(row);

        ReactBridge bridge = ReactBridge.getInstance();
        assertTrue(bridge.isSupport());
        assertTrue(bridge.isReactRootView(root));
        assertFalse(bridge.isReactRootView(row));
        // Texts are gathered depth first, skipping empty ones and joining the rest with ":", so
        // "Hotels" then "From 99" gives "Hotels:From 99".
        assertEquals("Hotels:From 99", bridge.getTexts(root));
    }
}
