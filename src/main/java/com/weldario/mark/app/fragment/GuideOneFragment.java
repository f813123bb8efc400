/*
 * Inflates the shared guide page layout and sets its title to the first guide string.
 */
package com.weldario.mark.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.mark.app.R;

/**
 * A guide page: a plain page with its title.
 */
public class GuideOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        View view = inflater.inflate(R.layout.frg_guide_page, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.guide_one);
        return view;
    }
}
