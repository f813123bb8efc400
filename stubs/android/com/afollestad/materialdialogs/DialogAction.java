package com.afollestad.materialdialogs;

/**
 * Stand-in for the MaterialDialogs library (not served by Maven Central): which button of a
 * MaterialDialog was pressed.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
