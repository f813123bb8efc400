package com.weldario.app.note.activity;

import com.weldario.app.unit.activity.PlainActivity;

/**
 * Opened by class from the main screen; a plain page with its title.
 */
public class WebEditorActivity extends PlainActivity {
}
