package com.weldario.app.unit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen the app only opens by class: a plain page showing its title (its manifest label).
 */
public class PlainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.weldario.mark.app.R.layout.act_plain);
        ((TextView) findViewById(com.weldario.mark.app.R.id.tv_title)).setText(getTitle());
    }
}
