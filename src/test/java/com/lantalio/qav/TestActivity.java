/*
 * Test page built in code: a button whose listener counts in appClicks, a check box with no
 * listener, and a three-row list whose item listener counts in appRowClicks. All the views and
 * counters are public, so a test can click the views and then compare the counters with the clicks
 * it made.
 */
package com.lantalio.qav;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A page built in code whose Button and ListView carry the app's own plain listeners.
 */
public class TestActivity extends Activity {

    public LinearLayout layout;
    public Button button;
    public CheckBox checkBox;
    public ListView listView;
    /**
     * Raised by one each time the button's own listener runs, however that listener is reached.
     */
    public int appClicks;
    public int appRowClicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        button = new Button(this);
        button.setText("Pay");
        button.setOnClickListener(v -> appClicks++);
        // Left without any listener, unlike the button and the list.
        checkBox = new CheckBox(this);
        checkBox.setText("Agree");
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"Row A", "Row B", "Row C"}));
        // Any row position counts the same; only the number of row clicks is kept.
        listView.setOnItemClickListener((parent, view, position, id) -> appRowClicks++);
        layout.addView(button);
        layout.addView(checkBox);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        setContentView(layout);
    }
}
