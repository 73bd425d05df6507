/*
 * Shows a screen with a connectivity label above a tabbed pager. onCreateView inflates the layout.
 * onViewCreated then finds the three views, attaches a pager adapter and links the tab strip to
 * the pager so the tabs follow its pages. The hosting activity uses the getter to show or hide the
 * label.
 */
package com.calrovan.warmline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovan.warmline.adapters.LHFTabsPagerAdapter;

public class LHFFragment extends Fragment {

    private TextView connectivityTV;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lhf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        connectivityTV = (TextView) view.findViewById(R.id.lhfConnectivityTextView);
        viewPager = (ViewPager) view.findViewById(R.id.lhfViewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.lhfSlidingTabs);

        // Pages are added through this fragment's child manager, so they live and are restored
        // with this fragment's view.
        LHFTabsPagerAdapter adapter = new LHFTabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The adapter is set first so that setupWithViewPager can build the tabs from the
        // adapter's pages straight away.
        tabLayout.setupWithViewPager(viewPager);
    }

    //GETTER

    public TextView getConnectivityTV() {
        return connectivityTV;
    }
}
