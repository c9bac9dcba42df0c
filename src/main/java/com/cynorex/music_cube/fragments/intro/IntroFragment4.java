/*
 * Builds the fourth intro page. It styles the header with the general custom font from assets,
 * then has Glide load the intro4 drawable into the animation view with a fade-in animation.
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

public class IntroFragment4 extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container on its own.
        View view = inflater.inflate(R.layout.fragment_intro_4, container, false);

        // use custom font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        TextView txtHeader = view.findViewById(R.id.fm_intro4_header);
        txtHeader.setTypeface(tf);

        ImageView imgIntro4 = view.findViewById(R.id.fm_intro4_animation);

        // Exceptions from starting the Glide load are printed and swallowed, so the page is
        // returned without the image.
        try {
            Glide.with(getActivity()).load(R.drawable.intro4)
                    .animate(R.anim.anim_fade_in_intro)
                    .into(imgIntro4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
