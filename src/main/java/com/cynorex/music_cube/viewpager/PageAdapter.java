/*
 * Supplies a view pager with six music-library tabs: songs, albums, playlists, artists, genres and
 * files. The constructor reads each tab's localized title once from the context's resources.
 * getItem builds a fresh fragment for a tab position. getCount reports the tab count passed in
 * rather than the title array's length, so the caller must keep the two in step.
 */
package com.cynorex.music_cube.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.fragments.FragmentAlbum;
import com.cynorex.music_cube.fragments.FragmentArtists;
import com.cynorex.music_cube.fragments.FragmentFiles;
import com.cynorex.music_cube.fragments.FragmentGenre;
import com.cynorex.music_cube.fragments.FragmentPlaylists;
import com.cynorex.music_cube.fragments.FragmentSongs;

public class PageAdapter extends FragmentPagerAdapter {

    /**
     * Reported as the page count, so it should not exceed the six positions that getItem and
     * getPageTitle handle.
     */
    int tabCount;
    private String[] tabTitles;
    Context mContext;



    public PageAdapter(Context context,FragmentManager fm, int tabCount) {

        super(fm);
        this.tabCount =  tabCount;
        mContext = context;

        // The order here matches the cases in getItem, so the title index and fragment position
        // line up.
        tabTitles = new String[]{ mContext.getResources().getString(R.string.songs),
                                mContext.getResources().getString(R.string.albums),
                                mContext.getResources().getString(R.string.playlists),
                                mContext.getResources().getString(R.string.artists),
                                mContext.getResources().getString(R.string.genres),
                                mContext.getResources().getString(R.string.files)
        };

    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position outside 0 to 5.
        Fragment fragment = null;
        switch (position){

            case 0:

                fragment = new FragmentSongs();
                break;

            case 1:
                fragment = new FragmentAlbum();
                break;



            case 2:
                fragment = new FragmentPlaylists();
                break;
            case 3:
                fragment = new FragmentArtists();
                break;

            case 4:
                fragment = new FragmentGenre();
                break;
            case 5:
                fragment = new FragmentFiles();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the array directly, so a position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return tabTitles[position];

    }

}
