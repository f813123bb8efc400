package com.weldario.app.unit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.weldario.mark.app.R;

/**
 * The sign-in screen the app opens by class: a plain page with its title.
 */
public class LoginRegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_register);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitle());
    }
}
