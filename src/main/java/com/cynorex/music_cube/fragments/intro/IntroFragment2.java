/*
 * Builds the second intro page. It sets the header in the general custom font from assets, then
 * uses Glide to load the intro2 drawable into the animation view with a fade-in animation.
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

public class IntroFragment2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_intro_2, container, false);

        // use custom font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        TextView txtHeader = view.findViewById(R.id.fm_intro2_header);
        txtHeader.setTypeface(tf);

        ImageView imgIntro2 = view.findViewById(R.id.fm_intro2_animation);

        // A failure to start the Glide load is only printed, so the styled header still shows
        // without the image.
        try {
            Glide.with(getActivity()).load(R.drawable.intro2)
                    .animate(R.anim.anim_fade_in_intro)
                    .into(imgIntro2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
