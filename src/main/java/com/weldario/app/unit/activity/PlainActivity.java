package com.weldario.app.unit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain page showing its title (its manifest label): the screens the app only opens by class,
 * and the notes list (action com.weldario.app.NOTELIST).
 */
public class PlainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        ((TextView) findViewById(com.weldario.mark.app.R.id.tv_title)).setText(getTitle());
    }

    /** The page's layout, holding tv_title; pages with more to show give their own. */
    protected int getContentLayout() {
        return com.weldario.mark.app.R.layout.act_plain;
    }
}
