/*
 * Builds the third intro page. It inflates its layout, applies the general custom font from assets
 * to the header, and loads the intro3 drawable into the animation view through Glide with a
 * fade-in animation.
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

public class IntroFragment3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached here; the fragment manager places the returned view into the
        // container.
        View view = inflater.inflate(R.layout.fragment_intro_3, container, false);

        // use custom font
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        ImageView imgIntro3 = view.findViewById(R.id.fm_intro3_animation);

        TextView txtHeader = view.findViewById(R.id.fm_intro3_header);
        txtHeader.setTypeface(tf);

        // The image load is wrapped so that any exception is printed and the inflated page is
        // still returned.
        try {

            Glide.with(getActivity()).load(R.drawable.intro3)
                    .animate(R.anim.anim_fade_in_intro)
                    .into(imgIntro3);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
