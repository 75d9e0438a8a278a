/*
 * Builds a vertical page in code: a button, a check box, a three-row list and a web view. Each
 * control carries a plain listener that only prints to standard output. The controls are
 * package-visible fields so ExampleRun can click them, and the web view's page is started through
 * WebManager.loadUrl instead of the WebView's own load call.
 */
package com.lantalio.qav.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;

import com.lantalio.qav.webview.WebManager;

/**
 * A page built in code, with the app's own plain listeners.
 */
public class ExampleActivity extends Activity {

    /**
     * Package-private so ExampleRun, in the same package, can reach the controls and click them
     * directly.
     */
    Button button;
    CheckBox checkBox;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        button = new Button(this);
        button.setText("Search hotels");
        button.setOnClickListener(v -> System.out.println("app: search clicked"));
        layout.addView(button);

        checkBox = new CheckBox(this);
        checkBox.setText("Free cancellation");
        // CompoundButton toggles before it calls the click listener, so isChecked here already
        // reads the new state; the first click prints "app: filter true".
        checkBox.setOnClickListener(v -> System.out.println("app: filter " + checkBox.isChecked()));
        layout.addView(checkBox);

        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{"Harbour Hotel", "Garden Inn", "City Lodge"}));
        listView.setOnItemClickListener((parent, view, position, id) -> System.out.println("app: row " + position));
        // A fixed height of 400 pixels instead of wrap content gives the list room to lay out its
        // rows.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));

        WebView webView = new WebView(this);
        WebManager.loadUrl(webView, "https://www.example.com/");
        layout.addView(webView);

        setContentView(layout);
    }
}
