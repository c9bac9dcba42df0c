/*
 * Provides a list screen for browsing files that passes navigation, list taps and the back key to
 * a FilePresenter. The presenter calls back into the fragment to set the shown directory path,
 * show or hide a progress dialog and reach the music service. It is created in onActivityCreated
 * only when read-storage permission is granted and none was supplied through setPresenter. Without
 * a presenter, back presses return false and the on-screen back button does nothing.
 */
package com.cynorex.music_cube.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.FilePresenter;
import com.cynorex.music_cube.service.MusicService;

import dmax.dialog.SpotsDialog;

public class FragmentFiles extends ListFragment {

    private TextView txtDir;
    private ImageButton btnBack;
    private FilePresenter presenter;
    private SpotsDialog pdLoading;
    private boolean hasPermission = false;

    public void setPresenter(FilePresenter filePresenter) {
        this.presenter = filePresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_files, container, false);

        btnBack = (ImageButton) view.findViewById(R.id.fragment_files_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.homePressed();
            }
        });

        // Applies the font named by a string resource, loaded from assets, to the directory path
        // label.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.font_splash));
        txtDir = (TextView) view.findViewById(R.id.fragment_files_dirs);
        txtDir.setTypeface(tf);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestUserPermission();

        if (hasPermission) {

            // A presenter supplied earlier through setPresenter is kept; construction failures,
            // Errors included, are only logged and leave the presenter null.
            if (presenter == null) {
                try {
                    setPresenter(new FilePresenter(this, getActivity()));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // hand over to presenter
        presenter.listItemClicked(listView, view, position, id);
    }

    public MusicService getMusicService() {
        // Casts the host activity, so this fragment must be attached to MainActivity.
        return ((MainActivity) getActivity()).getMusicService();
    }

    public void setDirPathInTextView(String path) {
        txtDir.setText(path);
    }

    public void showProgressDialog(boolean show) {

        if (show) {

            // Each show creates a new non-cancelable dialog; hiding dismisses only the most recent
            // one, and only while it is showing.
            pdLoading = new SpotsDialog(getActivity(), R.style.ProgressDialogSaveFile);
            pdLoading.setCancelable(false);
            pdLoading.show();

        } else {

            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
        }
    }

    public boolean onBackPressed() {
        // hand over to presenter
        return presenter != null && presenter.homePressed();
    }

    private void requestUserPermission() {

        // Only ever sets the flag to true; a failed check keeps the earlier value.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
    }


}
