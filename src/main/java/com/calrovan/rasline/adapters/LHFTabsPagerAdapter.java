/*
 * Supplies the two LHF tab pages from a fixed title list: the pager asks getCount how many pages
 * there are, getItem for a new fragment at a position, and getPageTitle for each tab's label.
 */
package com.calrovan.rasline.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrovan.rasline.LHFCallFragment;
import com.calrovan.rasline.LHFChatFragment;

/**
 * Pages of LHFFragment: Call and Chat, in that order.
 */
public class LHFTabsPagerAdapter extends FragmentPagerAdapter {

    private final String[] tabTitles = new String[]{"Call", "Chat"};

    public LHFTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls to the chat page; with a count of 2 only 0 and 1 are
        // asked for.
        switch (position) {
            case 0:
                return new LHFCallFragment();
            default:
                return new LHFChatFragment();
        }
    }

    @Override
    public int getCount() {
        // The count comes from the title array, so titles and pages always have the same length.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
