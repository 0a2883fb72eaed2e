/*
 * Keeps one MediaPlayer in a static field for the whole app. onCreate registers the receiver.
 * After that, every start command and every matching broadcast goes through play, which reuses
 * that player after a reset instead of making another. onDestroy releases the player, clears the
 * field and unregisters the receiver. Binding returns a LocalBinder whose getService hands out
 * this service object.
 */
package com.obmetro.theinngu.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obmetro.theinngu.activities.ListActivity;

import java.io.IOException;
import java.util.List;

/**
 * Plays the url at "pos" of the "media" list, from its start intent and then from each
 * ListActivity.Broadcast_PLAY_NEW_AUDIO broadcast.
 * Written in Java: the activities read mediaPlayer both as a nullable and, after a null check,
 * as a non-null value, which only a static field's platform type allows.
 */
public class PlayerService extends Service {

    /** The one player of the app; null while no service plays. */
    public static MediaPlayer mediaPlayer;

    private final IBinder binder = new LocalBinder();

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            play(intent);
        }
    };

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(playNewAudio, new IntentFilter(ListActivity.Broadcast_PLAY_NEW_AUDIO));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        play(intent);
        // Not sticky: a killed process does not bring the service back with a null intent, which
        // play would dereference.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void play(Intent intent) {
        List<String> media = intent.getStringArrayListExtra("media");
        // Reset returns an existing player to the idle state, where setDataSource is allowed, so
        // switching tracks never creates a second player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            // pos defaults to 0, so an intent without it plays the first url.
            mediaPlayer.setDataSource(media.get(intent.getIntExtra("pos", 0)));
            // prepareAsync returns at once and start runs only when preparation ends, so the url
            // loads without holding the main thread.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // release also stops playback, in whatever state the player is.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterReceiver(playNewAudio);
    }
}
