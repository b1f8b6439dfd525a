/*
 * Serves a fixed list of fragments to a ViewPager, with titles taken from a parallel list at the
 * same index. When the pager marks a page as primary, the page's fragment is told its position,
 * provided it is attached. Every fragment must be a TabBaseFragment, and tabTitles needs at least
 * as many entries as fragmentList, since getCount uses only the fragment list.
 */
package com.galnolor.fileexplorer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galnolor.fileexplorer.ui.TabBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private ArrayList<String> tabTitles;

    public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, ArrayList<String> tabTitles) {
        super(fm);
        this.fragmentList = fragmentList;
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast assumes every page is a TabBaseFragment. The isAdded check skips fragments not
        // yet attached to their activity.
        TabBaseFragment fragment = (TabBaseFragment) getItem(position);
        if (fragment.isAdded()) {
            fragment.becomePrimary(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Indexed by the same position as the fragments, so a shorter title list throws for later
        // pages.
        return tabTitles.get(position);
    }
}
