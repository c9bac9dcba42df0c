package com.cynorex.music_cube;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stands in front of the host's media store: notes each cursor it hands out, and can refuse updates. */
public final class MediaStoreWatch extends ContentProvider {

    private final ContentProvider store;
    private final Map<Cursor, String> given = new LinkedHashMap<>();
    /** When set, an update throws as a media store without write access does. */
    public volatile boolean refuseUpdates;
    /** How long each insert and delete takes, as on slow storage. */
    public volatile long writeMillis;

    private MediaStoreWatch(ContentProvider store) {
        this.store = store;
    }

    /** Puts a watch in front of the media store that Host.install set up. */
    public static MediaStoreWatch install() {
        MediaStoreWatch watch = new MediaStoreWatch(ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, watch);
        return watch;
    }

    /** The uri and selection of every cursor handed out since install and not closed. */
    public synchronized List<String> open() {
        List<String> open = new ArrayList<>();
        for (Map.Entry<Cursor, String> cursor : given.entrySet()) {
            if (!cursor.getKey().isClosed())
                open.add(cursor.getValue());
        }
        return open;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = store.query(uri, projection, selection, selectionArgs, sortOrder);
        synchronized (this) {
            given.put(cursor, uri + " " + selection);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        pause();
        return store.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (refuseUpdates)
            throw new SecurityException("No write access to " + uri);
        return store.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        pause();
        return store.delete(uri, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return store.openFile(uri, mode);
    }

    /** Real time, which Robolectric's SystemClock.sleep does not take. */
    private void pause() {
        try {
            Thread.sleep(writeMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }
}
