/*
 * Maps a pager position from 0 to 5 to a new instance of one of six content fragments and
 * remembers the last position it served. Callers can compare a requested position against
 * getItemPosition to skip a switch to the entry already shown.
 */
package com.drarera.net.mxl.navigation;

import android.support.v4.app.Fragment;

import com.drarera.net.mxl.appmenu.home.HomeFragment;
import com.drarera.net.mxl.appmenu.music.MusicFragment;
import com.drarera.net.mxl.appmenu.news.NewsFragment;
import com.drarera.net.mxl.appmenu.places.PlacesFragment;
import com.drarera.net.mxl.appmenu.radio.RadioFragment;
import com.drarera.net.mxl.appmenu.tv.TelevisionFragment;

public class ContentFragment {
    /**
     * Starts at 0, so a fresh instance reports position 0 before getFragment has ever been called.
     */
    private int mItemPosition = 0;

    public ContentFragment() {
    }

    public Fragment getFragment(int pagerPosition) {
        // Default for any position outside 0 to 5; for example, 7 returns a HomeFragment and
        // leaves mItemPosition at its old value.
        Fragment fragment = new HomeFragment();
        switch (pagerPosition) {
            case 0:
                fragment = new HomeFragment();
                mItemPosition = pagerPosition;
                break;
            case 1:
                fragment = new MusicFragment();
                mItemPosition = pagerPosition;
                break;
            case 2:
                fragment = new NewsFragment();
                mItemPosition = pagerPosition;
                break;
            case 3:
                fragment = new PlacesFragment();
                mItemPosition = pagerPosition;
                break;
            case 4:
                fragment = new RadioFragment();
                mItemPosition = pagerPosition;
                break;
            case 5:
                fragment = new TelevisionFragment();
                mItemPosition = pagerPosition;
                break;
            default:
                break;
        }

        return fragment;
    }

    public int getItemPosition() {
        return mItemPosition;
    }
}
