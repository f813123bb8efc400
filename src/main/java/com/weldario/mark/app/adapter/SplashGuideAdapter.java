/*
 * Serves the guide pager a list of fragments, one page each in list order; setFragment swaps the
 * list and tells the pager to rebuild its pages.
 */
package com.weldario.mark.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The guide pager's pages: the fragments given to setFragment, in order.
 */
public class SplashGuideAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public SplashGuideAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragment(ArrayList<Fragment> list) {
        // The list is kept as given, not copied; a null list makes getCount throw.
        fragments = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
