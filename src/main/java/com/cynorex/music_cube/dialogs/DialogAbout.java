/*
 * Inflates the about layout and applies the asset font to its texts. It fills the app label from
 * the package manager and the version line from the package info, and dismisses itself on Close.
 */
package com.cynorex.music_cube.dialogs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynorex.music_cube.R;

/**
 * Full-screen dialog showing the app's name and the version name of the installed package.
 */
public class DialogAbout extends FullScreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about, container, false);

        // The font path comes from a string resource, and the Typeface is loaded from assets each
        // time the view is created.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_general));

        PackageManager pm = getActivity().getPackageManager();

        TextView txtName = (TextView) view.findViewById(R.id.dg_about_name);
        txtName.setTypeface(tf);
        txtName.setText(pm.getApplicationLabel(getActivity().getApplicationInfo()));

        // The version name comes from the installed package, as the manifest declares it
        TextView txtVersion = (TextView) view.findViewById(R.id.dg_about_version);
        txtVersion.setTypeface(tf);
        try {
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // versionName is substituted into the dg_about_version format string.
            txtVersion.setText(getString(R.string.dg_about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the running app's own package; if it throws, the stack trace is
            // printed and the version text keeps what the layout gives it.
            e.printStackTrace();
        }

        Button btnClose = (Button) view.findViewById(R.id.dg_about_close);
        btnClose.setTypeface(tf);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
