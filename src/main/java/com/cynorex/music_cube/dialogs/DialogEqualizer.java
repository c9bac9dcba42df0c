/*
 * Builds and runs a full-screen equalizer dialog over the Equalizer, bass boost and virtualizer
 * held by the music service, which it reaches through MainActivity. onCreateView creates one
 * SeekBar per frequency band, a spinner listing the device presets followed by a final "Custom"
 * entry, two arcs for bass and 3D strength, and an on/off toggle. It then syncs all of them from
 * the service and from saved preferences. The band bars, spinner and toggle share customPreset,
 * lastPresetFreq and presetPos, and a presetPos equal to the preset count means Custom. onDismiss
 * writes these three back through PreferenceHandler so the next opening restores them.
 */
package com.cynorex.music_cube.dialogs;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.service.MusicService;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;

/**
 * All controls are wired in onCreateView; the other overrides size the window, build the Dialog
 * and persist state when it closes.
 */
public class DialogEqualizer extends DialogFragment {

    private TextView txtProgressBass, txtProgress3D, txtHeader, txtHeaderBass, txtHeader3D;
    private LinearLayout mLinearLayout;
    private Spinner equalizerPresetSpinner;
    /**
     * Stays null when the service or its equalizer is missing; then only the close button is wired
     * and onDismiss saves nothing.
     */
    private Equalizer mEqualizer = null;
    private View mDialogView;
    /**
     * Band levels are in millibels, as the Equalizer API reports them; these hold the device
     * range, or -1500 and 1500 if reading it fails.
     */
    private short lowerEqualizerBandLevel;
    private short upperEqualizerBandLevel;
    /**
     * Number of band bars created; their view ids are 0 to numberFrequencyBands - 1, which is how
     * every loop below finds a bar with findViewById(i).
     */
    private short numberFrequencyBands;
    private Context mContext;
    /**
     * Label of the extra last spinner entry, whose position equals mEqualizer.getNumberOfPresets()
     * when every preset name was read.
     */
    private final String customSpinnerItemString = "Custom";
    private MusicService mService;
    /**
     * equalizerMaxLevel is the SeekBar maximum, upper minus lower level; presetPos is the chosen
     * spinner position, where the preset count means Custom and a saved -1 makes the startup sync
     * select position 0.
     */
    private int equalizerMaxLevel, presetPos;
    /**
     * Band levels in millibels of the user's Custom setting, one per band index; updated as bars
     * are dragged and applied whenever Custom is chosen.
     */
    private short[] customPreset;
    /**
     * Band levels of the last applied preset, used to position the bars while the equalizer is
     * switched off.
     */
    private short[] lastPresetFreq;
    private CoordinatorLayout coordinatorLayout;
    private PreferenceHandler preferenceHandler;


    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        //Make dialog full screen with transparent background
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog using this fragment's theme; the onBackPressed override only defers to
        // Dialog, so Back closes the dialog as usual, which ends in onDismiss and saves the state.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {super.onBackPressed();}};
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mDialogView = inflater.inflate(R.layout.dialog_equalizer, container, false);
        // Loads the typeface named by the font_general string from the assets; it is applied to
        // every label set up or created below.
        final Typeface tf = Typeface.createFromAsset(mDialogView.getContext().getAssets(),mDialogView.getContext().getResources().getString(R.string.font_general));
        mContext = getActivity();
        preferenceHandler = new PreferenceHandler(getActivity());
        // The host must be MainActivity, since any other activity makes this cast throw; a null
        // service leaves mEqualizer null.
        mService = ((MainActivity) getActivity()).getMusicService();

        //get the Equalizer from the service
        if(mService != null){
            mEqualizer = mService.getEqualizer();
        }
        if(mEqualizer != null) {
            coordinatorLayout = (CoordinatorLayout) mDialogView.findViewById(R.id.dialog_eq);
            // Container that receives the generated frequency label and seekbar rows.
            mLinearLayout = (LinearLayout) mDialogView.findViewById(R.id.dialog_eq_seekbars);
            equalizerPresetSpinner = (Spinner) mDialogView.findViewById(R.id.dialog_eq_spinner);
            txtProgressBass = (TextView) mDialogView.findViewById(R.id.dg_eq_txt_bass_progress);
            txtProgressBass.setTypeface(tf);
            txtProgress3D = (TextView) mDialogView.findViewById(R.id.dg_eq_txt_virtualizer_progress);
            txtProgress3D.setTypeface(tf);

            txtHeader = (TextView) mDialogView.findViewById(R.id.dg_eq_header);
            txtHeader.setTypeface(tf);
            txtHeaderBass = (TextView) mDialogView.findViewById(R.id.dg_eq_header_bass);
            txtHeaderBass.setTypeface(tf);
            txtHeader3D = (TextView) mDialogView.findViewById(R.id.dg_eq_header_3d);
            txtHeader3D.setTypeface(tf);

            // Arrays sized to the band count so they exist even when nothing was saved; a saved
            // array replaces them as it is, with whatever length it was saved with.
            customPreset = new short[mEqualizer.getNumberOfBands()];
            lastPresetFreq = new short[mEqualizer.getNumberOfBands()];

            if(preferenceHandler.getCustomPreset() != null){
                customPreset = preferenceHandler.getCustomPreset();
            }
            if(preferenceHandler.getLastPreset() != null){
                lastPresetFreq = preferenceHandler.getLastPreset();
            }
            presetPos = preferenceHandler.getPresetPos(); // last preset position

            // If the band count or level range cannot be read, a five band, plus or minus 15 dB
            // layout is used so the bars can still be built.
            try {
                numberFrequencyBands = mEqualizer.getNumberOfBands();
                lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
                upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
            }catch (Exception e){
                numberFrequencyBands = 5;
                lowerEqualizerBandLevel = -1500;
                upperEqualizerBandLevel = 1500;
                e.printStackTrace();
            }
            // Example: a range of -1500 to 1500 millibels gives a maximum of 3000, so progress 0
            // is -15 dB, 1500 is 0 dB and 3000 is +15 dB.
            equalizerMaxLevel = upperEqualizerBandLevel - lowerEqualizerBandLevel;

            // Each pass adds a centred frequency label, then a row holding the lower-limit label,
            // a weighted SeekBar and the upper-limit label.
            for (short i = 0; i < numberFrequencyBands; i++) {
                // Final copy of the loop index so the listener below can use it after the loop has
                // moved on.
                final short equalizerBandIndex = i;

                TextView frequencyHeaderTextview = new TextView(mContext);
                frequencyHeaderTextview.setTypeface(tf);
                frequencyHeaderTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                frequencyHeaderTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                frequencyHeaderTextview.setTextColor(ContextCompat.getColor(mContext, R.color.col_txt_light));
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; 60000 becomes
                // "60 Hz", with any fraction dropped by integer division.
                final String frequency = (mEqualizer.getCenterFreq(i) / 1000) + " Hz";
                frequencyHeaderTextview.setText(frequency);

                mLinearLayout.addView(frequencyHeaderTextview);

                LinearLayout seekBarRowLayout = new LinearLayout(mContext);
                seekBarRowLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams layoutParamsFreq = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParamsFreq.setMargins(0, 0, 0, 10);
                seekBarRowLayout.setLayoutParams(layoutParamsFreq);

                TextView lowerEqualizerBandLevelTextview = new TextView(mContext);
                lowerEqualizerBandLevelTextview.setTypeface(tf);
                lowerEqualizerBandLevelTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lowerEqualizerBandLevelTextview.setTextColor(ContextCompat.getColor(mContext, R.color.col_txt_light));
                // Millibels divided by 100 give whole decibels by integer division, so -1500
                // prints as "-15 dB".
                final String tempLowerEqualizerBandLevel = lowerEqualizerBandLevel / 100 + " dB";
                lowerEqualizerBandLevelTextview.setText(tempLowerEqualizerBandLevel);

                TextView upperEqualizerBandLevelTextview = new TextView(mContext);
                upperEqualizerBandLevelTextview.setTypeface(tf);
                upperEqualizerBandLevelTextview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                final String tempUpperEqualizerBandLevel = upperEqualizerBandLevel / 100 + " dB";
                upperEqualizerBandLevelTextview.setText(tempUpperEqualizerBandLevel);
                upperEqualizerBandLevelTextview.setTextColor(ContextCompat.getColor(mContext, R.color.col_txt_light));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the SeekBar take the width left between the two dB labels.
                layoutParams.weight = 1.0f;
                layoutParams.setMargins(10, 0, 10, 0);

                SeekBar seekBar = new SeekBar(mDialogView.getContext());
                // The band index as view id ties each bar to its band; the preset, toggle and sync
                // loops all look bars up this way.
                seekBar.setId(i);
                seekBar.setLayoutParams(layoutParams);
                // Progress runs from 0 to the range width, and a band level is always progress
                // plus lowerEqualizerBandLevel.
                seekBar.setMax(equalizerMaxLevel);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Only user drags while the equalizer is enabled change the sound; progress
                    // set from code, such as preset changes and syncing, has fromUser false and is
                    // ignored here.
                    public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                        if(mService.areEqualizerSettingsEnabled() && fromUser) {
                            try {
                                // Moves the spinner to the Custom entry, the one after all
                                // presets.
                                equalizerPresetSpinner.setSelection(mEqualizer.getNumberOfPresets(), true);
                                // Example with a lower limit of -1500: progress 1800 sets the band
                                // to 300 millibels, which is +3 dB.
                                mService.setEqBandlevel(equalizerBandIndex,(short) (seekBar.getProgress() + lowerEqualizerBandLevel));
                                // Stores the level the equalizer reports back rather than the
                                // requested one, so Custom keeps what the device applied.
                                customPreset[equalizerBandIndex] = mEqualizer.getBandLevel(equalizerBandIndex);
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        try {
                            // Switching to the custom preset: restore the other bands from it
                            if(equalizerPresetSpinner.getSelectedItemPosition() != mEqualizer.getNumberOfPresets()){
                                // Every bar except the touched one is moved to and applied from
                                // customPreset; the touched bar is then set by the drag itself.
                                for(int i=0; i < numberFrequencyBands; i++){
                                    if(i!=seekBar.getId()){
                                        SeekBar otherSeekBar = (SeekBar) mDialogView.findViewById(i);
                                        otherSeekBar.setProgress(customPreset[i] - lowerEqualizerBandLevel);
                                        mService.setEqBandlevel((short) i,customPreset[i]);
                                    }
                                }
                                // Marks Custom as the current setting before the drag changes any
                                // level.
                                presetPos = mEqualizer.getNumberOfPresets();
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                seekBarRowLayout.addView(lowerEqualizerBandLevelTextview);
                seekBarRowLayout.addView(seekBar);
                seekBarRowLayout.addView(upperEqualizerBandLevelTextview);
                mLinearLayout.addView(seekBarRowLayout);
            }
            // Presets are listed in index order so spinner position i matches preset i for
            // usePreset; if reading names fails part way, the names read so far are kept and
            // Custom follows them.
            List<String> equalizerPresetNames = new ArrayList<>();

            try {
                for (int i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
                    equalizerPresetNames.add(mEqualizer.getPresetName((short) i));
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // Appended after the preset names so it is always the last spinner entry.
            equalizerPresetNames.add(customSpinnerItemString);
            // Restyles the closed spinner text and the drop-down rows; the text views come from
            // spinner_item_eq and the platform drop-down layout.
            ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item_eq, equalizerPresetNames){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the spinner collapsed item (non-popup item) as a text view
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(16);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    ((TextView) v).setTextColor(ContextCompat.getColor(mContext, R.color.col_txt_normal));
                    return v;
                }
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    // Set the background color of drop-down menu
                    v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));
                    ((TextView) v).setTextColor(ContextCompat.getColor(mContext, R.color.col_txt_normal));
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };

            // Platform layout used for the drop-down rows before getDropDownView restyles them.
            equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
            // Also runs for selections made from code, such as the setSelection calls in the bar
            // listener and in the startup sync.
            equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(mContext, R.color.col_txt_normal));

                        // Nothing is applied while the equalizer is off, so a selection then only
                        // changes the spinner.
                        if(mService.areEqualizerSettingsEnabled()) {
                            // A device preset: apply it, copy each resulting band level to its bar
                            // and remember it in lastPresetFreq.
                            if (position < mEqualizer.getNumberOfPresets()) {
                                mEqualizer.usePreset((short) position);
                                presetPos = position;
                                for (int i = 0; i < numberFrequencyBands; i++) {
                                    SeekBar seekBar = (SeekBar) mDialogView.findViewById(i);
                                    seekBar.setProgress(mEqualizer.getBandLevel((short) i) - lowerEqualizerBandLevel);
                                    lastPresetFreq[i] = mEqualizer.getBandLevel((short) i);
                                }
                            } else {
                                // Custom: move every bar to its saved level and apply that level
                                // through the service.
                                for (int i = 0; i < numberFrequencyBands; i++) {
                                    SeekBar seekBar = (SeekBar) mDialogView.findViewById(i);
                                    seekBar.setProgress(customPreset[i] - lowerEqualizerBandLevel);
                                    mService.setEqBandlevel((short) i,customPreset[i]);
                                }
                                presetPos = mEqualizer.getNumberOfPresets();
                            }
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            SeekArc seekArcBass = (SeekArc) mDialogView.findViewById(R.id.dg_eq_seekArc_bass);
            seekArcBass.setRoundedEdges(true);
            try {
                // Starts the bass arc at the service's current strength; a failure leaves the arc
                // at its default.
                seekArcBass.setProgress(mService.getBassBoost().getRoundedStrength());
            }catch (Exception e){
                e.printStackTrace();
            }
            // Arc changes are applied and shown in the label only while the equalizer is enabled;
            // fromUser is not checked, so progress set from code is applied too.
            seekArcBass.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    try {
                        if (mService.areEqualizerSettingsEnabled()) {
                            mService.setBassBoost((short)progress);
                            txtProgressBass.setText(String.valueOf(progress));
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {}
                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {}
            });

            // Final so the toggle listener can enable and disable it.
            final SeekArc seekArcVirtual = (SeekArc) mDialogView.findViewById(R.id.dg_eq_seekArc_virtualizer);
            seekArcVirtual.setRoundedEdges(true);

            try {
                seekArcVirtual.setProgress(mService.getVirtualizer().getRoundedStrength());
            }catch (Exception |Error e){
                e.printStackTrace();
            }
            seekArcVirtual.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    try {
                        if (mService.areEqualizerSettingsEnabled()) {
                            mService.setVirtualizerStrength((short)progress);
                            txtProgress3D.setText(String.valueOf(progress));
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {}
                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {}
            });

            // The flipping animator loaded from resources; switching on runs it on the toggle, and
            // the equalizer is enabled when the animation starts.
            final ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.flipping);
            final ToggleButton toggleEqOnOff = (ToggleButton) mDialogView.findViewById(R.id.dg_eq_toggle_on);
            toggleEqOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // isChecked already holds the new state when the click is handled.
                        if (toggleEqOnOff.isChecked()) {
                            anim.setTarget(toggleEqOnOff);
                            anim.setDuration(1000);
                            // One start listener at a time, however often the switch is turned on
                            anim.removeAllListeners();
                            anim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    if(mService != null) {
                                        mService.setEqualizerSettingsEnabled(true);
                                        equalizerPresetSpinner.setEnabled(true);
                                        seekArcBass.setEnabled(true);
                                        seekArcVirtual.setEnabled(true);

                                        enableEqualizerSeekbars(true);

                                        // Switching on reapplies the bass and virtualizer
                                        // strengths currently shown on the arcs.
                                        mService.setBassBoost((short)seekArcBass.getProgress());
                                        mService.setVirtualizerStrength((short)seekArcVirtual.getProgress());
                                        // presetPos below the preset count means a device preset:
                                        // preset 0 is applied first, then the one selected in the
                                        // spinner; otherwise the Custom levels are written band by
                                        // band.
                                        if (presetPos < mEqualizer.getNumberOfPresets()) {
                                            mEqualizer.usePreset((short) 0);
                                            mEqualizer.usePreset((short) equalizerPresetSpinner.getSelectedItemPosition());
                                        } else {
                                            for (int i = 0; i < numberFrequencyBands; i++) {
                                                mEqualizer.setBandLevel((short) i, customPreset[i]);
                                            }
                                        }
                                        // Bars are then moved to the levels the equalizer now
                                        // reports.
                                        for (int i = 0; i < numberFrequencyBands; i++) {
                                            SeekBar seekBar = (SeekBar) mDialogView.findViewById(i);
                                            seekBar.setProgress(mEqualizer.getBandLevel((short) i) - lowerEqualizerBandLevel);
                                        }
                                        enableEqualizerSeekbars(true);
                                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Equalizer: ON", Snackbar.LENGTH_SHORT);
                                        snackbar.show();
                                    }
                                }
                            });
                            anim.start();
                        } else {
                            // Switching off only clears the service flag and disables the
                            // controls; the bars keep their positions.
                            mService.setEqualizerSettingsEnabled(false);
                            equalizerPresetSpinner.setEnabled(false);
                            seekArcBass.setEnabled(false);
                            seekArcVirtual.setEnabled(false);

                            enableEqualizerSeekbars(false);
                            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Equalizer: OFF", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    }catch(Exception|Error e){
                        e.printStackTrace();
                    }
                }
            });
            // Startup sync: arcs and labels from the service strengths, then the spinner from
            // presetPos, then the toggle and controls from the enabled flag.
            try {
                seekArcBass.setProgress(mService.getBassBoost().getRoundedStrength());
                txtProgressBass.setText(String.valueOf(mService.getBassBoost().getRoundedStrength()));

                seekArcVirtual.setProgress(mService.getVirtualizer().getRoundedStrength());
                txtProgress3D.setText(String.valueOf(mService.getVirtualizer().getRoundedStrength()));

                // Selecting fires onItemSelected, which applies the choice only if the equalizer
                // is enabled.
                if(presetPos != -1){
                    equalizerPresetSpinner.setSelection(presetPos, true);
                }else{
                    equalizerPresetSpinner.setSelection(0,true);
                }
                // When on, the bars show the live band levels; when off, they show lastPresetFreq
                // from preferences.
                if (mService.areEqualizerSettingsEnabled()) {
                    toggleEqOnOff.setChecked(true);
                    equalizerPresetSpinner.setEnabled(true);
                    seekArcBass.setEnabled(true);
                    seekArcVirtual.setEnabled(true);
                    enableEqualizerSeekbars(true);
                    for (int i = 0; i < numberFrequencyBands ; i++) {
                        SeekBar seekBar = (SeekBar) mDialogView.findViewById(i);
                        seekBar.setProgress(mEqualizer.getBandLevel((short) i) - lowerEqualizerBandLevel);
                    }
                } else {
                    toggleEqOnOff.setChecked(false);
                    equalizerPresetSpinner.setEnabled(false);
                    seekArcBass.setEnabled(false);
                    seekArcVirtual.setEnabled(false);
                    enableEqualizerSeekbars(false);
                    for (int i = 0; i < numberFrequencyBands; i++) {
                        SeekBar seekBar = (SeekBar) mDialogView.findViewById(i);
                        seekBar.setProgress(lastPresetFreq[i] - lowerEqualizerBandLevel);
                    }
                }
            }catch (Exception |Error e){
                e.printStackTrace();
            }
        }else{
            // Without an equalizer the layout is still returned, with only its close button
            // working.
            Toast.makeText(getActivity(),"I am sorry, can not initialize Equalizer!",Toast.LENGTH_LONG).show();
        }
        // Wired in both cases so the dialog can always be closed.
        ImageButton btnClose = (ImageButton) mDialogView.findViewById(R.id.dg_eq_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() ends in onDismiss, which saves the equalizer state.
                dismiss();
            }
        });
        return mDialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try{
            // Without an equalizer nothing was loaded, so the saved settings stay as they are
            if(mEqualizer == null) return;
            // Persists Custom levels, spinner position and last levels; when Custom is selected,
            // lastPresetFreq becomes the same array as customPreset, so the saved last levels
            // equal the Custom ones.
            preferenceHandler.saveCustomPreset(customPreset);
            preferenceHandler.savePresetPos(presetPos);
            if(equalizerPresetSpinner.getSelectedItemPosition() == mEqualizer.getNumberOfPresets()){
                lastPresetFreq = customPreset;
            }
            preferenceHandler.saveLastPresetFreq(lastPresetFreq);
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables each band bar, found by its band index; an exception stops the loop,
     * leaving the remaining bars as they were.
     */
    private void enableEqualizerSeekbars(boolean isTouchable) {
        try {
            for (int i = 0; i < mEqualizer.getNumberOfBands() ; i++) {
                SeekBar seekBar = (SeekBar) mDialogView.findViewById(i);
                seekBar.setEnabled(isTouchable);
            }
        }catch(Exception | Error e){
            e.printStackTrace();
        }
    }
}
