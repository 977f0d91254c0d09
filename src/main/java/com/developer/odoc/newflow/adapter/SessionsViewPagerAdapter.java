/*
 * Provides one pager page for each platform string, each holding a SessionListFragment created for
 * that platform, with the page count equal to the list size.
 */
package com.developer.odoc.newflow.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.developer.odoc.newflow.fragments.SessionListFragment;

import java.util.List;

public class SessionsViewPagerAdapter extends FragmentPagerAdapter {
    private final List<String> platforms;

    public SessionsViewPagerAdapter(@NonNull FragmentManager fm, List<String> pl) {
        super(fm);
        platforms = pl;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment for that position is already
        // held by the FragmentManager, so building a new instance here is expected.
        return SessionListFragment.newInstance(platforms.get(position));
    }

    @Override
    public int getCount() {
        return platforms.size();
    }
}
