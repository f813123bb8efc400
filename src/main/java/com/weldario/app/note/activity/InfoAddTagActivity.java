package com.weldario.app.note.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.weldario.mark.app.R;

/**
 * Adds tags to the entries the collection list hands over (extras "basedatainfo", or "more" with
 * "ids"); for now a plain screen with its title.
 */
public class InfoAddTagActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect_plain);
        ((TextView) findViewById(R.id.tv_plain_title)).setText(R.string.info_add_tag_title);
    }
}
