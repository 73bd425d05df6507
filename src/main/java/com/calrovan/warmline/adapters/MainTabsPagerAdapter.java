/*
 * Supplies three pages to a tabbed pager and builds a fresh fragment on each getItem call: 0 is
 * CallsFragment, 1 is ChatsFragment and any other position is ContactsFragment. getCount and
 * getPageTitle read the same title array, so its order must match the switch.
 */
package com.calrovan.warmline.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrovan.warmline.CallsFragment;
import com.calrovan.warmline.ChatsFragment;
import com.calrovan.warmline.ContactsFragment;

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
        switch (position) {
            case 0:
                return new CallsFragment();
            case 1:
                return new ChatsFragment();
            // Any position besides 0 and 1, including one out of range, falls to the contacts
            // page.
            default:
                return new ContactsFragment();
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
