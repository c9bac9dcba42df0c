/*
 * Builds the first intro page. It inflates the page layout, loads the app icon into the page image
 * with a fade-in animation through Glide, and sets the header in the general custom font, loaded
 * from the asset path named by a string resource.
 */
package com.cynorex.music_cube.fragments.intro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.bumptech.glide.Glide;

public class IntroFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_intro_1, container, false);

        // use custom font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        ImageView imgIntro = view.findViewById(R.id.fm_intro1_image);

        // An exception while starting the image load is printed and ignored, so the page is still
        // returned.
        try {

            Glide.with(getActivity()).load(R.drawable.app_icon)
                    .animate(R.anim.anim_fade_in_intro)
                    .into(imgIntro);

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView header = view.findViewById(R.id.fm_intro1_header);
        header.setTypeface(tf);

        return view;
    }

}
