package com.weldario.app.note.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.weldario.mark.app.R;

/**
 * Shows one entry (extra "dataId") and pages through its list ("dataIds"); for now a plain screen with
 * its title.
 */
public class NoteViewFragmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect_plain);
        ((TextView) findViewById(R.id.tv_plain_title)).setText(R.string.note_view_title);
    }
}
