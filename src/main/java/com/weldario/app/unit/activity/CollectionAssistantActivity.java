package com.weldario.app.unit.activity;

/**
 * Opened by class from the main screen; a plain page with its title.
 */
public class CollectionAssistantActivity extends PlainActivity {
}
