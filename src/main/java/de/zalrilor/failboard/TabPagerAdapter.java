package de.zalrilor.failboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the pager: the sounds first, the favorites second; one page a tab.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    int tabCount;

    public TabPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new SoundboardFragment();
        }
        return new SoundboardFragment2();
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }
}
