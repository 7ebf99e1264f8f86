/*
 * Feeds a ViewPager from two parallel lists of fragments and page titles, filled through
 * addFragment. Each add inserts into both lists at the same index, which keeps every page aligned
 * with its title; that index must lie between 0 and the current count. Because getItemPosition
 * reports every page as gone, a data set change rebuilds all pages from these lists.
 */
package com.wellelia.main.code.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter
        extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Inserting at an index shifts the later pages and titles by one in both lists.
     */
    public void addFragment(int counter, Fragment fragment, String title) {
        //Add fragments on defined position
        fragments.add(counter, fragment);
        this.titles.add(counter, title);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //Default behaviour
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Always report items as gone so pages are recreated on data set changes
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
