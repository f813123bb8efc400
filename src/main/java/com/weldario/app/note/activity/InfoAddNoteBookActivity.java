package com.weldario.app.note.activity;

import com.weldario.app.unit.activity.PlainActivity;

/**
 * Moves the entries the collection list hands over to a notebook (extras "basedatainfo", or "more"
 * with "ids" and "bookId"); a plain page with its title.
 */
public class InfoAddNoteBookActivity extends PlainActivity {
}
