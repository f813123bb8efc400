package com.weldario.app.note.activity;

import com.weldario.app.unit.activity.PlainActivity;

/**
 * Adds tags to the entries the collection list hands over (extras "basedatainfo", or "more" with
 * "ids"); a plain page with its title.
 */
public class InfoAddTagActivity extends PlainActivity {
}
