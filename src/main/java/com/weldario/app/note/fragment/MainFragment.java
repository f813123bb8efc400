package com.weldario.app.note.fragment;

import android.content.ServiceConnection;

import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.mark.common.base.BaseFragment;

/**
 * Base of the main screen's fragment: it owns the app's connection to DataService, which other
 * screens read through dataConnection, and the move mode of the notebook grids on its pages.
 */
public abstract class MainFragment extends BaseFragment implements DataCheckConnectionNote.DataFragment {

    /** The main screen's connection to DataService; its dataBinder is null until connected. */
    public static DataCheckConnectionNote dataConnection;

    /** Ends the move mode of the grids. */
    public void setMoveDone() {
    }

    /** The shortcut list changed: the pages are laid out again. */
    public void clearFragment() {
    }

    /** The service is connected (DataCheckConnectionNote calls this): start what needs it. */
    @Override
    public void doData(ServiceConnection dataCheckConnection) {
    }

    /** Shows (true) or hides the editing bar of the move mode. */
    protected void setEditingTopUI(Boolean b) {
    }
}
