package com.weldario.app.unit.activity;

import android.app.Activity;

/**
 * Opened by class from the main screen; a plain page with its title. The main screen leaves
 * itself in activity before it opens this one.
 */
public class AccountActivity extends PlainActivity {
    public static Activity activity;
}
