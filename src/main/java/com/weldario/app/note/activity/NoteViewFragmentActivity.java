package com.weldario.app.note.activity;

import com.weldario.app.unit.activity.PlainActivity;

/**
 * Shows one entry (extra "dataId") and pages through its list ("dataIds"); a plain page with
 * its title.
 */
public class NoteViewFragmentActivity extends PlainActivity {
}
