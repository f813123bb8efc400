package com.weldario.app.note.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.weldario.mark.app.R;

/**
 * Moves the entries the collection list hands over to a notebook (extras "basedatainfo", or "more"
 * with "ids" and "bookId"); for now a plain screen with its title.
 */
public class InfoAddNoteBookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect_plain);
        ((TextView) findViewById(R.id.tv_plain_title)).setText(R.string.info_add_notebook_title);
    }
}
