package com.cynorex.music_cube.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.fragments.FragmentGenreAlbums;
import com.cynorex.music_cube.fragments.FragmentGenreArtist;
import com.cynorex.music_cube.fragments.FragmentGenreSongs;

/**
 * Full-screen dialog of one genre: its name and three tabs with the genre's songs, albums and
 * artists. Create it through newInstance so the genre id and name are present.
 */
public class DialogGenre extends FullScreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_genre, container, false);

        final String genreId = getArguments().getString("genreId");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        TextView txtName = (TextView) v.findViewById(R.id.dg_genre_name);
        txtName.setTypeface(tf);
        txtName.setText(getArguments().getString("genreName"));

        // The tabs are fragments of this dialog, so they go through the child fragment manager
        final String[] tabTitles = new String[]{getString(R.string.songs), getString(R.string.albums), getString(R.string.artists)};
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.dg_genre_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return FragmentGenreSongs.newInstance(genreId);
                    case 1:
                        return FragmentGenreAlbums.newInstance(genreId);
                    default:
                        return FragmentGenreArtist.newInstance(genreId);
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
        });

        ImageButton btnClose = (ImageButton) v.findViewById(R.id.dg_genre_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * The id and name go into the arguments Bundle so they survive the fragment being recreated.
     */
    public static DialogGenre newInstance(String genreId, String genreName) {
        DialogGenre f = new DialogGenre();
        Bundle args = new Bundle();
        args.putString("genreId", genreId);
        args.putString("genreName", genreName);
        f.setArguments(args);
        return f;
    }
}
