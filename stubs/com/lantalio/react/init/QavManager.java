/*
 * Stand-in for the React Native module's QavManager, which ReactBridge reaches by reflection. It
 * answers from the view it is handed: a view whose class is named ReactRootView is a root, and its
 * text is the texts of the TextViews under it.
 */
package com.lantalio.react.init;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QavManager {

    private static final QavManager INSTANCE = new QavManager();

    public static QavManager getInstance() {
        return INSTANCE;
    }

    public boolean isReactRootView(View view) {
        return view != null && "ReactRootView".equals(view.getClass().getSimpleName());
    }

    public String getAllTextWithRootView(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    /**
     * A move to another page is logged from its root view.
     */
    public boolean logPageToPage(View view) {
        return isReactRootView(view);
    }

    private void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                if (texts.length() > 0) {
                    texts.append(":");
                }
                texts.append(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
