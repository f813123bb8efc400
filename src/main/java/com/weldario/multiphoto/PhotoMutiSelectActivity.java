package com.weldario.multiphoto;

import com.weldario.app.unit.activity.PlainActivity;

/**
 * Opened from the main screen (by class, or by action com.weldario.app.PhotoMutiSelect from a
 * launcher shortcut); a plain page with its title.
 */
public class PhotoMutiSelectActivity extends PlainActivity {
}
