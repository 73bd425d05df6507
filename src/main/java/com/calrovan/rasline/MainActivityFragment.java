package com.calrovan.rasline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovan.rasline.adapters.MainTabsPagerAdapter;

/**
 * Shown for every level but "LHF"; hosts the Calls, Chats and Contacts tabs and exposes a
 * connectivity label the activity toggles.
 */
public class MainActivityFragment extends Fragment {

    private TextView connectivityTV;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        connectivityTV = (TextView) view.findViewById(R.id.mainConnectivityTextView);
        viewPager = (ViewPager) view.findViewById(R.id.mainViewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.mainSlidingTabs);

        // Pages are added through this fragment's child manager, so they live and are restored
        // with this fragment's view.
        MainTabsPagerAdapter adapter = new MainTabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs are built from this adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    //GETTER

    public TextView getConnectivityTV() {
        return connectivityTV;
    }
}
