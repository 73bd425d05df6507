/*
 * Supplies the three main tab pages from a fixed title list: the pager asks getCount how many
 * pages there are, getItem for a new fragment at a position, and getPageTitle for each tab's
 * label.
 */
package com.calrovan.rasline.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrovan.rasline.CallsFragment;
import com.calrovan.rasline.ChatsFragment;
import com.calrovan.rasline.ContactsFragment;

/**
 * Pages of MainActivityFragment: Calls, Chats and Contacts, in that order.
 */
public class MainTabsPagerAdapter extends FragmentPagerAdapter {

    private final String[] tabTitles = new String[]{"Calls", "Chats", "Contacts"};

    public MainTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2, and any other position past 1, gives the contacts page; with a count of 3
        // only 0 to 2 are asked for.
        switch (position) {
            case 0:
                return new CallsFragment();
            case 1:
                return new ChatsFragment();
            default:
                return new ContactsFragment();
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
