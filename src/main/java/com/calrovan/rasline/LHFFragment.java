/*
 * Shows a tabbed screen. The inflated layout holds a connectivity label, a ViewPager and a
 * TabLayout, and onViewCreated connects the pager to an LHFTabsPagerAdapter and the tabs to the
 * pager. getConnectivityTV exposes the label so the hosting activity can show or hide it.
 */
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

import com.calrovan.rasline.adapters.LHFTabsPagerAdapter;

public class LHFFragment extends Fragment {

    private TextView connectivityTV;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lhf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        connectivityTV = (TextView) view.findViewById(R.id.lhfConnectivityTextView);
        viewPager = (ViewPager) view.findViewById(R.id.lhfViewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.lhfSlidingTabs);

        // Uses the child fragment manager because the tab pages are fragments nested inside this
        // one.
        LHFTabsPagerAdapter pagerAdapter = new LHFTabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Returns null until onViewCreated has run, because the label is only looked up there.
     */
    public TextView getConnectivityTV() {
        return connectivityTV;
    }
}
