/*
 * Runs the main screen of the player: a six-page ViewPager of library views sits under a
 * sliding-up player panel, and the panel's controls drive a bound MusicService. Commands go to the
 * service through startService, reusing one Intent with a different action and extras each time.
 * State comes back three ways: through the binder, through broadcasts that the receivers
 * registered in onCreate send to the UI or to visible fragments, and through a background polling
 * loop. The volatile paused flag gates that loop; the pause, stop and destroy callbacks set it,
 * and the service connection, the permission result and onResume start polling again. A
 * non-cancelable progress dialog shown in onStart stays up until the service connection or the
 * permission path dismisses it.
 */
package com.cynorex.music_cube.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EdgeEffect;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.cynorex.music_cube.R;
import com.cynorex.music_cube.dialogs.DialogAbout;
import com.cynorex.music_cube.dialogs.DialogActions;
import com.cynorex.music_cube.dialogs.DialogEqualizer;
import com.cynorex.music_cube.dialogs.DialogPlayerQueue;
import com.cynorex.music_cube.dialogs.DialogSettings;
import com.cynorex.music_cube.fragments.FragmentAlbum;
import com.cynorex.music_cube.fragments.FragmentFiles;
import com.cynorex.music_cube.fragments.FragmentPlaylists;
import com.cynorex.music_cube.fragments.FragmentSongs;
import com.cynorex.music_cube.handlers.CursorHandler;
import com.cynorex.music_cube.handlers.PreferenceHandler;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.ListType;
import com.cynorex.music_cube.utils.OnSwipeTouchListener;
import com.cynorex.music_cube.utils.Utilities;
import com.cynorex.music_cube.viewpager.PageAdapter;
import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import dmax.dialog.SpotsDialog;

import java.util.List;
import java.util.Locale;

/**
 * The activity is also the click listener for every button wired in onCreate, and onClick tells
 * them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    //Constants
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 1;

    //Member Variables
    private CoordinatorLayout coordinatorLayout;
    /**
     * Its slide offset drives the fade of the collapsed bottom bar, and a tap on its faded area
     * collapses it again.
     */
    private SlidingUpPanelLayout mLayout;
    private LinearLayout player_bottom_bar;
    /**
     * Pages are addressed by index 0 to 5; the start-page switch in onCreate and the back handling
     * for page 5 both depend on that order.
     */
    private ViewPager mViewPager;
    private PageAdapter pageAdapter;
    private PagerTabStrip pagerTabStrip;
    private ImageButton btnAbout, btnEqualizer, btnSettings, btnSkipPrevious, btnSkipNext, btnShuffle, btnRepeat, btnPlayerActionDialog, btnPlayList, btnPanelPlayPause, btnPlayPause;
    /**
     * Assigned in onServiceConnected and cleared in onDestroy; it is null until binding completes,
     * which is why most handlers test it before use.
     */
    private MusicService musicSrv;
    /**
     * Created once in onStart and reused for every command to the service. Each call overwrites
     * its action, but extras put on it ("shuffle", "repeat", "progress") stay attached and travel
     * with later requests too. Being non-null also marks that this instance already bound to the
     * service.
     */
    private Intent intentService;
    private Utilities utilities = new Utilities();
    private PreferenceHandler preferenceHandler;
    private CursorHandler cursorHandler;
    /**
     * The player and panel views always receive the same cover; img3DCube only carries the endless
     * flip animation started in onCreate.
     */
    private ImageView imgAlbumArtPlayer, imgAlbumArtPanel, img3DCube;

    /**
     * Shown in the collapsed bottom bar; only the poller moves it, and its max is set to the song
     * duration.
     */
    private SeekBar seekbarSmall;
    /**
     * Shown in the expanded player; its max also tracks the duration, and it is the only seekbar
     * whose user drags are sent to the service.
     */
    private SeekBar seekbarLarge;

    private TextView txtSongTitle, txtSongTitleInfo, txtArtist, txtSongDuration, txtSongStreampos, txtSongRemainingTime;
    private Typeface tf;

    private SpotsDialog progressDialog;

    /**
     * Set when onStart finds the service already running, so it was bound to without being started
     * again.
     */
    private boolean bindOnly = false;
    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    private boolean musicBound = false;
    /**
     * Written on the UI thread and read by the polling thread, so it is volatile to make the loop
     * see the change and exit.
     */
    private volatile boolean paused = false;

    /**
     * Id of the song whose details are on screen; updateUISongDetails queries the cursor with this
     * value.
     */
    private long songAudioId = 0;
    /**
     * Id read on each poll; when it differs from songAudioId, the poller copies it over and
     * refreshes the song details.
     */
    private long tempAudioId = 0;

    /**
     * The poller writes these strings and ints on its own thread, and the runnables it posts read
     * them on the UI thread.
     */
    private String songDuration = "";
    private String songStreamPosition = "";
    private String songRemainingTime = "";

    private int intSongDuration = 0;
    private int intSongStreamPos = 0;
    private int intRemainingTime = 0;

    /**
     * The decoded embedded cover that is currently shown; it is recycled before the next embedded
     * cover replaces it.
     */
    private Bitmap tempBitmap;

    //Finish all activities of this task when the "stopMain" broadcast is received
    private BroadcastReceiver mReceiverStopService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishAffinity();
        }
    };

    /**
     * Asks the service to reload the user's songs, but only once the service already holds a user
     * song list; before the first fetch the broadcast is ignored.
     */
    private BroadcastReceiver mReceiverRequeryExternalStorage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(musicSrv != null && musicSrv.getUserSongList() != null){
                musicSrv.fetchUserSongs(false);
            }
        }
    };

    /**
     * Grants permission only to FragmentSongs instances that are visible at that moment; pages
     * that are hidden or off-screen get nothing from this broadcast.
     */
    private BroadcastReceiver mReceiverUpdateSongListView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    if(fragment instanceof FragmentSongs){
                        ((FragmentSongs) fragment).setFragmentPermission(true);
                    }
                }
            }
        }
    };

    /**
     * Makes a visible FragmentSongs requery its adapter; the broadcast has no effect on any other
     * fragment.
     */
    private BroadcastReceiver mReceiverRequerySongListCursor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    if(fragment instanceof FragmentSongs){
                        ((FragmentSongs) fragment).notifyAdapterToRequery();
                    }
                }
            }
        }
    };
    /**
     * Shows the song stored in songAudioId, which is the id the poller last recorded, so it can
     * lag the service until the next 200 ms poll.
     */
    private BroadcastReceiver mReceiverUpdatePlayerUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUISongDetails();
        }
    };
    /**
     * Rebuilds the grid only in a FragmentPlaylists that is currently visible.
     */
    private BroadcastReceiver updatePlaylistGridView = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    if(fragment instanceof FragmentPlaylists){
                        ((FragmentPlaylists) fragment).setPlaylistsInGrid();
                    }
                }
            }
        }
    };

    //connect to the service
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for the in-process binder that MusicService returns.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicSrv = binder.getService();
            musicBound = true;
            // If either read or write storage permission is missing, both are requested together
            // and setup continues in onRequestPermissionsResult, so polling starts only after the
            // user answers.
            if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                // With permission already held, polling starts at once, and the shuffle icon is
                // lit if the service already has shuffle on.
                updateMediaStatus();
                if(musicSrv != null && musicSrv.isShuffleOn() && btnShuffle != null){
                    btnShuffle.setImageResource(R.drawable.ic_shuffle);
                }
            }

            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // onStart creates and shows the dialog before bindService, so it always exists by the
            // time this callback runs.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; musicSrv keeps its reference.
            musicBound = false;
        }
    };

    //Member Methods

    //Apply an overlay color to the the edge effect when the pager tab hits the end of the scroll range
    static void brandGlowEffect(Context context, int brandColor) {

        // From Lollipop on, an EdgeEffect is created and given the colour. Older releases look up
        // the platform overscroll drawables by name and tint them with a MULTIPLY colour filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //glow
            EdgeEffect androidGlow = new EdgeEffect(context);
            androidGlow.setColor(brandColor);

        } else {

            int glowDrawableId = context.getResources().getIdentifier(
                    "overscroll_glow", "drawable", "android");

            Drawable androidGlow = ContextCompat.getDrawable(context, glowDrawableId);
            androidGlow.setColorFilter(brandColor, PorterDuff.Mode.MULTIPLY);

            //edge
            int edgeDrawableId = context.getResources().getIdentifier(
                    "overscroll_edge", "drawable", "android");

            Drawable androidEdge = ContextCompat.getDrawable(context, edgeDrawableId);
            androidEdge.setColorFilter(brandColor, PorterDuff.Mode.MULTIPLY);
        }

    }

    //------LIFE CYCLE METHODS------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //PreferenceHandler for general settings
        preferenceHandler = new PreferenceHandler(MainActivity.this);

        //Show the intro pages over this activity on the first launch only
        if (!preferenceHandler.getIntroShown()) {
            // The flag is saved before the intro starts, so the intro does not launch again on a
            // later onCreate, however it is left.
            preferenceHandler.saveIntroShown(true);
            startActivity(new Intent(MainActivity.this, IntroActivity.class));
        }

        //CursorHandler for loading all data
        cursorHandler = new CursorHandler(MainActivity.this);

        //If the activity was restarted after a language change, reopen the settings dialog
        //and toast a message to inform the user
        String request = null;
        // A fresh launch reads "Changed" from the starting Intent, which onConfigurationChanged
        // fills before it restarts the activity; a recreated instance reads the same key from its
        // saved state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                request= null;
            } else {
                request= extras.getString("Changed");
            }
        } else {
            request= (String) savedInstanceState.getSerializable("Changed");
        }

        if(request != null){
            // A "Language" marker reopens the settings dialog on top of the restarted activity and
            // shows a toast.
            if(request.equals("Language")){
                DialogSettings settingsFrag = new DialogSettings();
                settingsFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                settingsFrag.show(getSupportFragmentManager(), "Settings");
                Toast.makeText(MainActivity.this, getResources().getString(R.string.dg_settings_language_changed), Toast.LENGTH_LONG).show();
            }
        }

        //Set language upon every activity launch
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = preferenceHandler.getSettingsLanguage();
        if(lang != null){
            // Only the language codes are compared. With a saved preference of "de" and a current
            // locale of en_US, the configuration is switched to Locale("de"); if the language
            // already matches, the resources are left alone.
            if (!config.locale.getLanguage().equals(lang)) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        }

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        player_bottom_bar = (LinearLayout) findViewById(R.id.player_song_details);
        // The listener reads mLayout and player_bottom_bar, so both are looked up first.
        runPanelSlideListenerOnThread();
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.dragView);

        imgAlbumArtPlayer = (ImageView) findViewById(R.id.player_album_art);
        // A swipe right on the cover sends the prev action and a swipe left sends next; either
        // gesture does nothing until the service is bound and the Intent exists.
        imgAlbumArtPlayer.setOnTouchListener(new OnSwipeTouchListener(this){
            public void onSwipeRight() {
                if(musicSrv != null && intentService != null){
                    try{
                        startService(intentService.setAction("com.cynorex.music_cube.action.prev"));
                    }catch (Exception | Error e){
                        e.printStackTrace();
                    }
                }
            }
            public void onSwipeLeft() {
                if(musicSrv != null && intentService != null){
                    try{
                        startService(intentService.setAction("com.cynorex.music_cube.action.next"));
                    }catch (Exception | Error e){
                        e.printStackTrace();
                    }
                }
            }
        });
        imgAlbumArtPanel = (ImageView) findViewById(R.id.player_panel_album_art);
        img3DCube = (ImageView) findViewById(R.id.player_3d_cube);
        Handler handler = new Handler();
        // Posting defers the start until onCreate returns and the main looper processes the
        // message; each flip cycle lasts 6000 ms and repeats forever.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim3D = (ObjectAnimator) AnimatorInflater.loadAnimator(MainActivity.this, R.animator.flipping);
                anim3D.setTarget(img3DCube);
                anim3D.setDuration(6000);
                anim3D.setRepeatCount(ObjectAnimator.INFINITE);
                anim3D.start();
            }
        });

        // The font path comes from a string resource, and the typeface is applied to every player
        // text view and to the pager tab titles.
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_general));
        txtSongTitle = (TextView) findViewById(R.id.player_song_title);
        txtSongTitle.setTypeface(tf);
        txtSongTitleInfo = (TextView) findViewById(R.id.player_song_title_large);
        txtSongTitleInfo.setTypeface(tf);
        txtArtist = (TextView) findViewById(R.id.player_artist);
        txtArtist.setTypeface(tf);
        txtSongRemainingTime = (TextView) findViewById(R.id.player_remaining_time);
        txtSongRemainingTime.setTypeface(tf);
        txtSongDuration = (TextView) findViewById(R.id.player_song_duration);
        txtSongDuration.setTypeface(tf);
        txtSongStreampos = (TextView) findViewById(R.id.player_curr_time);
        txtSongStreampos.setTypeface(tf);

        btnPlayerActionDialog = (ImageButton) findViewById(R.id.player_btn_action_dialog);
        // The null checks let layouts that leave out a button still load.
        if(btnPlayerActionDialog != null){
            btnPlayerActionDialog.setOnClickListener(this);
        }
        btnPlayList = (ImageButton) findViewById(R.id.player_btn_playlist);
        if(btnPlayList != null){
            btnPlayList.setOnClickListener(this);
        }
        btnSkipPrevious = (ImageButton) findViewById(R.id.player_skip_preview);
        if(btnSkipPrevious != null){
            btnSkipPrevious.setOnClickListener(this);
        }
        btnSkipNext = (ImageButton) findViewById(R.id.player_skip_next);
        if(btnSkipNext != null){
            btnSkipNext.setOnClickListener(this);
        }
        btnShuffle = (ImageButton) findViewById(R.id.player_btn_shuffle);
        if(btnShuffle != null){
            btnShuffle.setOnClickListener(this);
        }
        btnRepeat = (ImageButton) findViewById(R.id.player_btn_repeat);
        if(btnRepeat != null){
            btnRepeat.setOnClickListener(this);
        }
        btnPanelPlayPause = (ImageButton) findViewById(R.id.player_panel_btn_play_pause);
        if(btnPanelPlayPause != null){
            btnPanelPlayPause.setOnClickListener(this);
        }
        btnPlayPause = (ImageButton) findViewById(R.id.player_btn_play_pause);
        if(btnPlayPause != null){
            btnPlayPause.setOnClickListener(this);
        }

        seekbarSmall = (SeekBar) findViewById(R.id.player_seekbar);
        seekbarLarge = (SeekBar) findViewById(R.id.player_large_seekbar);
        seekbarLarge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. The poller's setProgress calls report fromUser as
                // false, so they are not echoed back to the service as seeks. The progress value
                // uses the same units as the duration, because the max is set from it.
                if(fromUser){
                    intentService.putExtra("progress", progress);
                    startService(intentService.setAction("com.cynorex.music_cube.action.seekbarprogress"));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Applies the app's main colour to the overscroll glow.
        brandGlowEffect(this, ContextCompat.getColor(this, R.color.col_main));

        // Each receiver listens for an exact action string and is unregistered in onDestroy;
        // because they are registered in onCreate, they keep receiving while the activity is
        // stopped.
        registerReceiver(mReceiverStopService, new IntentFilter("stopMain"));
        registerReceiver(mReceiverRequeryExternalStorage, new IntentFilter("requeryExternalStorage"));
        registerReceiver(mReceiverRequerySongListCursor, new IntentFilter("requerySongListCursor"));
        registerReceiver(mReceiverUpdateSongListView, new IntentFilter("updateSongListView"));
        registerReceiver(mReceiverUpdatePlayerUI, new IntentFilter("updatePlayerUI"));
        registerReceiver(updatePlaylistGridView, new IntentFilter("updatePlaylistGridView"));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        btnEqualizer = (ImageButton) findViewById(R.id.main_btn_equalizer);
        if(btnEqualizer != null){
            btnEqualizer.setOnClickListener(this);
        }
        btnSettings = (ImageButton) findViewById(R.id.main_btn_settings);
        if(btnSettings != null){
            btnSettings.setOnClickListener(this);
        }
        btnAbout = (ImageButton) findViewById(R.id.main_btn_info);
        if(btnAbout != null){
            btnAbout.setOnClickListener(this);
        }

        // The adapter is built with a page count of 6, matching the indices 0 to 5 used in the
        // switch below and in onBackPressed.
        pageAdapter = new PageAdapter(MainActivity.this, getSupportFragmentManager(), 6);
        mViewPager = (ViewPager) findViewById(R.id.container);
        if(mViewPager != null){
            mViewPager.setAdapter(pageAdapter);
            // The preference stores the id of the chosen settings radio button, not a page index;
            // the switch maps each id to its page, and any unknown id falls back to page 0.
            int startPageIndex = preferenceHandler.getStartPage();
            switch (startPageIndex){
                case R.id.dg_settings_rdb_songs:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.dg_settings_rdb_albums:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.dg_settings_rdb_playlists:
                    mViewPager.setCurrentItem(2);
                    break;
                case R.id.dg_settings_rdb_artists:
                    mViewPager.setCurrentItem(3);
                    break;
                case R.id.dg_settings_rdb_genre:
                    mViewPager.setCurrentItem(4);
                    break;
                case R.id.dg_settings_rdb_files:
                    mViewPager.setCurrentItem(5);
                    break;
                default:
                    mViewPager.setCurrentItem(0);
                    break;
            }
            CubeOutTransformer transformer = new CubeOutTransformer();
            // Passing true reverses the drawing order of the pages so the cube transform layers
            // correctly.
            mViewPager.setPageTransformer(true, transformer);
        }
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertitlestrip);
        if (pagerTabStrip != null) {
            pagerTabStrip.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_white));
            pagerTabStrip.setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.main_topbar_base));
            pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(MainActivity.this, R.color.color_white));
            // The child TextViews are the tab titles; setTextSize(20) is interpreted in sp.
            for (int i = 0; i < pagerTabStrip.getChildCount(); ++i) {
                View nextChild = pagerTabStrip.getChildAt(i);
                if (nextChild instanceof TextView) {
                    TextView textViewToConvert = (TextView) nextChild;
                    textViewToConvert.setTypeface(tf);
                    textViewToConvert.setTextSize(20);
                }
            }
        }
    }

    /**
     * Adds the panel slide listener. The bar's alpha is 1 minus the slide offset: collapsed (0)
     * gives an opaque bar, half open (0.5) gives alpha 0.5, and fully expanded (1) hides it.
     */
    private void runPanelSlideListenerOnThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                        super.onPanelSlide(panel, slideOffset);
                        player_bottom_bar.setAlpha(1 - slideOffset);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

        // A fresh flip animator is loaded on every click but is only started by the equalizer,
        // settings, about and toggle-on cases. Their actions run in onAnimationStart, so they fire
        // as the 1000 ms flip begins rather than when it ends.
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipping);
        switch (v.getId()){
            case R.id.main_btn_equalizer:
                anim.setTarget(btnEqualizer);
                anim.setDuration(1000);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if(musicSrv != null){
                            // The worker thread only posts back with runOnUiThread, so the dialog
                            // is still shown on the UI thread; the try block logs failures to show
                            // it, such as a show after the activity state was saved.
                            new Thread(new Runnable() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            try{
                                                DialogEqualizer equalizerFrag = new DialogEqualizer();
                                                equalizerFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogEqualizer);
                                                equalizerFrag.show(getSupportFragmentManager(), "Equalizer");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }else{
                            // Without a bound service, the button still flips but only shows a
                            // snackbar instead of opening the dialog.
                            showSnackToast(getString(R.string.main_service_null));
                        }
                    }
                });
                anim.start();
                break;
            case R.id.main_btn_settings:
                anim.setTarget(btnSettings);
                anim.setDuration(1000);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Settings, like the equalizer, opens only while the service is bound.
                        if(musicSrv != null) {
                            new Thread(new Runnable() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            try{
                                                DialogSettings settingsFrag = new DialogSettings();
                                                settingsFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                                                settingsFrag.show(getSupportFragmentManager(), "Settings");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }else{
                            showSnackToast(getString(R.string.main_service_null));
                        }
                    }
                });
                anim.start();
                break;
            case R.id.main_btn_info:
                anim.setTarget(btnAbout);
                anim.setDuration(1000);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The about dialog is held back by the same service check.
                        if(musicSrv != null){
                            new Thread(new Runnable() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            try{
                                                DialogAbout aboutFrag = new DialogAbout();
                                                aboutFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                                                aboutFrag.show(getSupportFragmentManager(), "About");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }else{
                            showSnackToast(getString(R.string.main_service_null));
                        }
                    }
                });
                anim.start();
                break;
            case R.id.player_panel_btn_play_pause:
                // Play is sent only when the service has a non-empty playing list; otherwise a
                // toast reports an empty library.
                if(musicSrv != null && musicSrv.getPlayingSongList() != null && musicSrv.getPlayingSongList().size() != 0){
                    startService(intentService.setAction("com.cynorex.music_cube.action.play"));
                }else{
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.service_empty_library), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.player_skip_preview:
                // Skip commands rely on intentService, which onStart has always created before any
                // click can arrive.
                startService(intentService.setAction("com.cynorex.music_cube.action.prev"));
                break;
            case R.id.player_skip_next:
                startService(intentService.setAction("com.cynorex.music_cube.action.next"));
                break;
            case R.id.player_btn_shuffle:
                if(musicSrv != null){
                    // Turning shuffle off is immediate: the icon turns grey and a "shuffle" extra
                    // of false is sent. Turning it on flips the button and sends true from the
                    // animation start.
                    if(musicSrv.isShuffleOn()){
                        intentService.putExtra("shuffle", false);
                        btnShuffle.setImageResource(R.drawable.ic_shuffle_grey);
                        startService(intentService.setAction("com.cynorex.music_cube.action.shuffle"));
                    }else{
                        anim.setTarget(btnShuffle);
                        anim.setDuration(1000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                intentService.putExtra("shuffle", true);
                                showSnackToast("Shuffle: ON");
                                btnShuffle.setImageResource(R.drawable.ic_shuffle);
                                // Turning shuffle on greys the repeat icon if repeat is on, so the
                                // buttons show the two modes as exclusive; the service's own state
                                // is what later polls and clicks read.
                                if(musicSrv.isRepeatOn()){
                                    btnRepeat.setImageResource(R.drawable.ic_repeat_grey);
                                }
                                startService(intentService.setAction("com.cynorex.music_cube.action.shuffle"));
                            }
                        });
                        anim.start();

                    }
                }
                break;
            case R.id.player_btn_repeat:
                if(musicSrv != null){
                    // Mirrors the shuffle toggle: turning repeat off is instant, while turning it
                    // on animates, sends true and greys the shuffle icon if shuffle was on.
                    if(musicSrv.isRepeatOn()){
                        intentService.putExtra("repeat", false);
                        btnRepeat.setImageResource(R.drawable.ic_repeat_grey);
                        startService(intentService.setAction("com.cynorex.music_cube.action.repeat"));
                    }else{
                        anim.setTarget(btnRepeat);
                        anim.setDuration(1000);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                intentService.putExtra("repeat", true);
                                showSnackToast("Repeat: ON");
                                btnRepeat.setImageResource(R.drawable.ic_repeat);
                                if(musicSrv.isShuffleOn()){
                                    btnShuffle.setImageResource(R.drawable.ic_shuffle_grey);
                                }
                                startService(intentService.setAction("com.cynorex.music_cube.action.repeat"));
                            }
                        });
                        anim.start();
                    }
                }
                break;
            case R.id.player_btn_play_pause:
                // Same guard as the panel play button, applied to the large player's button.
                if(musicSrv != null && musicSrv.getPlayingSongList() != null && musicSrv.getPlayingSongList().size() != 0){
                    startService(intentService.setAction("com.cynorex.music_cube.action.play"));
                }else{
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.service_empty_library), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.player_btn_action_dialog:
                if(musicSrv != null && musicSrv.getPlayingSong() != null){
                    // The song id is narrowed to int for DialogActions, which is told the request
                    // came from "MainActivity" and is given no further argument.
                    DialogActions actionDialogFrag = DialogActions.newInstance((int) musicSrv.getPlayingSong().getID(),"MainActivity", null);
                    actionDialogFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                    actionDialogFrag.show(getSupportFragmentManager(), "Actions");
                }
                break;
            case R.id.player_btn_playlist:
                // The queue dialog opens without a service check, unlike the equalizer, settings
                // and about dialogs.
                new Thread(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {

                                DialogPlayerQueue queueFrag = new DialogPlayerQueue();
                                queueFrag.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogGeneral);
                                queueFrag.show(getSupportFragmentManager(), "Player Queue");
                            }
                        });
                    }
                }).start();
                break;
            default:
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // intentService is null only on the first onStart of this instance. Binding lasts until
        // onDestroy, so a restart after onStop does not bind again.
        if(intentService == null){
            progressDialog = new SpotsDialog(this, R.style.ProgressDialogSaveFile);
            progressDialog.setCancelable(false);
            progressDialog.show();

            intentService = new Intent(this, MusicService.class);

            // A running service is only bound. Otherwise the startforeground action is set, then
            // the service is both bound and started, so that it is a started service and not only
            // bound.
            if(new Utilities().isServiceRunning(MusicService.class.getName(), getApplicationContext())){
                bindOnly = true;
                bindService(intentService, musicConnection, Context.BIND_AUTO_CREATE);
                // Polling can start here before the connection arrives; the loop just idles while
                // isMediaPlayerReadable is false.
                updateMediaStatus();
            }else{
                intentService.setAction("com.cynorex.music_cube.action.startforeground");
                bindService(intentService, musicConnection, Context.BIND_AUTO_CREATE);
                startService(intentService);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The polling loop sees the flag after its current 200 ms sleep and exits.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts only after an earlier pause. On the first resume after onCreate the
        // flag is still false, so polling comes from the service connection instead.
        if(paused){
            paused = false;
            updateMediaStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
        try {
            // A playing list that is not the library is saved for the next launch, and null is
            // stored otherwise. The song id is saved after that; with no service or no playing
            // song the call throws, is logged, and no id is saved.
            if(musicSrv != null && musicSrv.getPlayingListType() != ListType.LIBRARY){
                preferenceHandler.saveLastPlayedSongList(musicSrv.getPlayingSongList());
            }else{
                preferenceHandler.saveLastPlayedSongList(null);
            }
            preferenceHandler.saveLastSongId((int) musicSrv.getPlayingSong().getID());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting paused ends the polling loop; the service is then stopped and unbound, so
        // destroying the activity also ends playback.
        paused = true;
        stopService(intentService);
        unbindService(musicConnection);
        musicSrv = null;

        // Each of the six receivers registered in onCreate is removed here, one for one.
        unregisterReceiver(mReceiverStopService);
        unregisterReceiver(mReceiverRequeryExternalStorage);
        unregisterReceiver(mReceiverRequerySongListCursor);
        unregisterReceiver(mReceiverUpdateSongListView);
        unregisterReceiver(mReceiverUpdatePlayerUI);
        unregisterReceiver(updatePlaylistGridView);
    }

    @Override
    public void onBackPressed() {
        // Page 5 is the files page. A visible FragmentFiles handles back first, and only when its
        // onBackPressed returns false is the task moved to the back.
        if(mViewPager != null && mViewPager.getCurrentItem() == 5){
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    if(fragment instanceof FragmentFiles){
                        if (!((FragmentFiles) fragment).onBackPressed())
                            moveTaskToBack(true);
                    }
                }
            }
        }else{
            // Moving the task back keeps the activity alive rather than finishing it, so onDestroy
            // and its stopService do not run.
            moveTaskToBack(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change that reaches this method applies its locale, then restarts the
        // activity with a "Changed"="Language" extra, so onCreate reopens settings with a toast.
        Locale.setDefault(newConfig.locale);
        getBaseContext().getResources().updateConfiguration(newConfig,
        getResources().getDisplayMetrics());

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("Changed", "Language");
        finish();
        startActivity(intent);
    }

    /**
     * Lets fragments and dialogs reach the service; it returns null before binding and after
     * onDestroy.
     */
    public MusicService getMusicService(){
        return musicSrv;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE:
                // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the
                // first permission requested; the write result is not looked at.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The request is only made from onServiceConnected, so musicSrv is already set
                    // here. Songs are fetched only if the service has none yet, then the fragments
                    // are told and polling starts.
                    musicSrv.setServiceHasPermission(true);
                    if(musicSrv.getUserSongList() == null){
                        musicSrv.fetchUserSongs(true);
                    }
                    notifyFragmentsAboutReadPermission(true);
                    updateMediaStatus();
                }else{
                    // Denial closes the activity and shows a long toast explaining why.
                    finish();
                    Toast.makeText(MainActivity.this, getString(R.string.main_permission_denied), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Passes the permission state to visible FragmentSongs and FragmentAlbum instances only, then
     * dismisses the startup progress dialog created in onStart.
     */
    public void notifyFragmentsAboutReadPermission(boolean hasPermission){
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                if(fragment instanceof FragmentSongs){
                    ((FragmentSongs) fragment).setFragmentPermission(hasPermission);
                }
            }
            if (fragment != null && fragment.isVisible()) {
                if(fragment instanceof FragmentAlbum){
                    ((FragmentAlbum) fragment).setFragmentPermission(hasPermission);
                }
            }
        }
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Polling reads position, duration and song id only when the service, its player and its
     * playing song all exist.
     */
    private boolean isMediaPlayerReadable(){
        return musicSrv != null && musicSrv.getMediaPlayer() != null && musicSrv.getPlayingSong() != null;
    }

    /**
     * Each call starts a new thread that polls every 200 ms until paused is set. For a 200000 ms
     * song at position 50000 ms, the remaining time is 150000 ms, shown with a "- " prefix. View
     * updates are posted to the UI thread, and a NullPointerException in the loop is logged
     * without ending it.
     */
    private void updateMediaStatus(){
        Runnable statusUpdater = new Runnable() {
            public void run() {
                while (!paused) {
                    try {
                        Thread.sleep(200);
                        if (isMediaPlayerReadable()) {

                            try{
                                intSongStreamPos = musicSrv.getSongStreamPosition();
                                intSongDuration = musicSrv.getSongDuration();
                                intRemainingTime = (intSongDuration - intSongStreamPos);

                                songStreamPosition = utilities.convertTimeToString(intSongStreamPos);
                                songRemainingTime = "- " + utilities.convertTimeToString(intRemainingTime);

                                // The service calls are wrapped so that a failure keeps the
                                // previous values rather than ending the loop.
                                tempAudioId =  musicSrv.getPlayingSong().getID();
                            }catch (Exception | Error e){
                                e.printStackTrace();
                            }

                            // When the song changes, the details, both seekbar maxima and the
                            // duration text are refreshed. Because songAudioId starts at 0, the
                            // first readable poll refreshes them unless the song id itself is 0.
                            if (tempAudioId != songAudioId) {
                                songAudioId = tempAudioId;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        updateUISongDetails();
                                        seekbarSmall.setMax(intSongDuration);
                                        seekbarLarge.setMax(intSongDuration);

                                        songDuration = utilities.convertTimeToString(intSongDuration);
                                        txtSongDuration.setText(songDuration);
                                    }
                                });
                            }
                            // Progress, remaining time, position and the play/pause icons are
                            // updated on every tick, not only when the song changes.
                            seekbarSmall.post(new Runnable() {
                                public void run() {
                                    seekbarSmall.setProgress(intSongStreamPos);
                                }
                            });
                            seekbarLarge.post(new Runnable() {
                                public void run() {
                                    seekbarLarge.setProgress(intSongStreamPos);
                                }
                            });
                            txtSongRemainingTime.post(new Runnable() {
                                public void run() {
                                    txtSongRemainingTime.setText(songRemainingTime);
                                }
                            });
                            txtSongStreampos.post(new Runnable() {
                                public void run() {
                                    txtSongStreampos.setText(songStreamPosition);
                                }
                            });
                            // isPlaying picks the pause icons while playing and the play icons
                            // otherwise, for both the panel and the player buttons.
                            if(musicSrv.isPlaying()){
                                btnPanelPlayPause.post(new Runnable() {
                                    public void run() {
                                        btnPanelPlayPause.setImageResource(R.drawable.ic_pause_main);
                                    }
                                });
                                btnPlayPause.post(new Runnable() {
                                    public void run() {
                                        btnPlayPause.setImageResource(R.drawable.ic_pause_player);
                                    }
                                });
                            }else{
                                btnPanelPlayPause.post(new Runnable() {
                                    public void run() {
                                        btnPanelPlayPause.setImageResource(R.drawable.ic_play_main);

                                    }
                                });
                                btnPlayPause.post(new Runnable() {
                                    public void run() {
                                        btnPlayPause.setImageResource(R.drawable.ic_play_player);
                                    }
                                });
                            }
                        }
                    } catch (InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(statusUpdater).start();
    }

    /**
     * Queries the cursor for songAudioId on a worker thread, copies the needed columns into final
     * locals, and then sets the text and cover on the UI thread.
     */
    private void updateUISongDetails(){
        new Thread(new Runnable() {

            public void run() {
                final Cursor cursor = cursorHandler.loadSongCursor(String.valueOf(songAudioId));
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {

                        final String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        final String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        final String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        final Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        final Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtSongTitle.setText(title);
                                // Setting the view selected is what lets a marquee-ellipsized
                                // TextView scroll.
                                txtSongTitle.setSelected(true);
                                // For example, artist "A", title "T" and album "X" give "A - T -
                                // Album: X".
                                String titleInfo = artist + " - " + title + " - Album: " + album;
                                txtSongTitleInfo.setText(titleInfo);
                                txtSongTitleInfo.setSelected(true);
                                txtArtist.setText(artist);
                                setAlbumImageUri(path, albumArtUri);
                            }
                        });
                    }
                }
                // The cursor can be closed right after posting, because the UI runnable only reads
                // the copied values.
                if (cursor != null) cursor.close();
            }
        }).start();
    }

    /**
     * Runs on the UI thread. Both views are cleared first, so the previous bitmap is no longer
     * displayed when it is recycled below.
     */
    private void setAlbumImageUri(String songPath, Uri albumArt){
        imgAlbumArtPlayer.setImageBitmap(null);
        imgAlbumArtPanel.setImageBitmap(null);

        byte[] data = null;
        // Embedded ID3 art is tried only when the setting allows it; the retriever is released
        // after reading.
        if (preferenceHandler.getSettingsShowID3Cover()) {
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(songPath);
                data = mmr.getEmbeddedPicture();
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (data != null) {
                // The embedded art is decoded only while the service reports a playing song.
                if(musicSrv.getPlayingSong() != null){
                    try{
                        //If an embedded image was found, decode it and show it in the
                        //panel and the player imageview
                        if(tempBitmap != null){
                            tempBitmap.recycle();
                        }
                        tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_image_fade_in);
                        imgAlbumArtPanel.setImageBitmap(tempBitmap);
                        imgAlbumArtPanel.setAnimation(animation);

                        imgAlbumArtPlayer.setImageBitmap(tempBitmap);
                        imgAlbumArtPlayer.setAnimation(animation);

                    }catch (Exception | Error e){
                        e.printStackTrace();
                        // If decoding fails, data is reset to null so that the Glide path below
                        // loads the MediaStore cover instead.
                        data = null;
                    }
                }
            }
        }
        // Glide loads the MediaStore cover when ID3 art is off, missing or failed. The player view
        // falls back to the app icon on error, while the panel has no error image and stays
        // cleared; thumbnail(0.9f) first shows a 90%-size version.
        if (!preferenceHandler.getSettingsShowID3Cover() || data == null) {
            //Otherwise use glide to load an image into the imageview
            try {
                Glide.with(this)
                        .load(albumArt)
                        .asBitmap()
                        .thumbnail(0.9f)
                        .error(R.drawable.ic_music_cube)
                        .animate(R.anim.anim_image_fade_in)
                        .into(imgAlbumArtPlayer);

                Glide.with(this)
                        .load(albumArt)
                        .asBitmap()
                        .thumbnail(0.9f)
                        .animate(R.anim.anim_image_fade_in)
                        .into(imgAlbumArtPanel);

            } catch (Exception | Error e) {
                e.printStackTrace();
                //Loading and inflating the album image failed
            }
        }
    }

    /**
     * The snackbar is anchored to the player's CoordinatorLayout and shown for the short duration.
     */
    public void showSnackToast(String message){
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
