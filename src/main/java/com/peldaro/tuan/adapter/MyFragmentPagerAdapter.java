package com.peldaro.tuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager adapter over a fixed list of fragments (the ranking pages of the home screen).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference. FragmentPagerAdapter calls getItem only for pages it has not created yet,
     * so later edits to this list do not replace pages already shown.
     */
    private ArrayList<Fragment> fragmentsList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentsList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }
}
