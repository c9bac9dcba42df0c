/*
 * Builds the home-screen music widget and keeps it wired to the player. onUpdate runs
 * updateAppWidget for each widget id, which binds prev, play/pause and next to MusicService
 * actions and the widget background to MainActivity. onEnabled asks an already running service to
 * push its current state with WIDGET_ENABLED.
 */
package com.cynorex.music_cube.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;
import com.cynorex.music_cube.service.MusicService;
import com.cynorex.music_cube.utils.Constants;
import com.cynorex.music_cube.utils.Utilities;

/**
 * Controls the music widget with its play, previous and next buttons
 */

public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Builds a fresh RemoteViews for the widget layout, attaches four click PendingIntents and
     * hands it to the widget manager for this one widget id.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.status_widget);
        //Register an onclickListener
        Intent play = new Intent(context, MusicService.class);
        play.setAction(Constants.ACTION.PLAY_PAUSE_ACTION);
        Intent prev = new Intent(context, MusicService.class);
        prev.setAction(Constants.ACTION.PREV_ACTION);
        Intent next = new Intent(context, MusicService.class);
        next.setAction(Constants.ACTION.NEXT_ACTION);
        Intent start = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy on every background tap.
        start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // All three service PendingIntents use request code 0, but their intents differ by action,
        // so Android keeps them as separate PendingIntents rather than one replacing another.
        PendingIntent pendingIntentPlay = PendingIntent.getService(context, 0,
                play, 0);
        PendingIntent pendingIntentPrev = PendingIntent.getService(context, 0,
                prev, 0);
        PendingIntent pendingIntentNext = PendingIntent.getService(context, 0,
                next, 0);
        PendingIntent pendingIntentStart = PendingIntent.getActivity(context,
                0, start, 0);

        views.setOnClickPendingIntent(R.id.status_widget_bar_play,
                pendingIntentPlay);
        views.setOnClickPendingIntent(R.id.status_widget_bar_prev,
                pendingIntentPrev);
        views.setOnClickPendingIntent(
                R.id.status_widget_bar_next,
                pendingIntentNext);
        // The widget root view opens the app, while the three buttons above it send commands to
        // the service.
        views.setOnClickPendingIntent(R.id.widgetBg, pendingIntentStart);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Every widget instance gets the same bindings; the ids array comes from the system
            // and may hold several ids.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        // The service is contacted only if it is already running, so enabling a widget never
        // starts playback on its own.
        super.onEnabled(context);
        //if the service is running, tell it that the widget was enabled
        if (new Utilities().isServiceRunning(Constants.ACTION.SERVICE_CLASS, context)) {
            //force widget update
            context.startService(new Intent(context, MusicService.class).setAction(Constants.ACTION.WIDGET_ENABLED));
        }
    }
}
