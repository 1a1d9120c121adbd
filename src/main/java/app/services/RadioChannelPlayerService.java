/*
 * Streams the channel that was played most recently: a resume command finds that channel through
 * the channels provider, takes its first URL by item order and plays it with a MediaPlayer. The
 * single mediaPlayer field is shared by play, releasePlayer and onDestroy, and each play releases
 * the previous player first, so at most one stream runs.
 */
package app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.App;
import app.providers.RadioChannelsProvider;
import app.providers.RadioChannelsProvider.ChannelUrls;
import app.providers.RadioChannelsProvider.RadioChannels;

import haibison.android.go.Go;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

import java.io.IOException;

/**
 * Plays radio channels.
 */
public class RadioChannelPlayerService extends Service {

    private static final String ACTION_RESUME_LAST_PLAY = RadioChannelPlayerService.class.getName() + ".RESUME_LAST_PLAY";

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context, String action) {
            this.context = context;
            this.intent = new Intent(action, null, context, RadioChannelPlayerService.class);
        }

        /** Plays the channel that was played most recently, if any. */
        @NonNull
        public static IntentBuilder newLastPlayResumer(@NonNull Context context) {
            return new IntentBuilder(context, ACTION_RESUME_LAST_PLAY);
        }

        public void start() {
            context.startService(intent);
        }
    }

    private final Go go = App.newGo("RadioChannelPlayerService");

    @Nullable
    MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with another action, or no intent, is ignored and does not stop the service.
        if (intent != null && ACTION_RESUME_LAST_PLAY.equals(intent.getAction())) {
            String url = queryLastPlayedUrl();
            // A found URL replaces any current stream. With no URL the service stops itself only
            // when no player exists, so an earlier stream keeps playing.
            if (url != null)
                play(url);
            else if (mediaPlayer == null)
                stopSelf(startId);
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    /**
     * @return the first URL of the channel with the largest last-played time above 0, or
     * {@code null} when no channel was ever played.
     */
    @Nullable
    private String queryLastPlayedUrl() {
        String channelId;
        // The first query picks the channel. For example, rows with last-played times 0, 1500 and
        // 900 yield the 1500 row, because ">0" drops 0 and DESC puts the largest value first.
        try (Cursor c = getContentResolver().query(SimpleContract.getContentUri(this, RadioChannelsProvider.class, RadioChannels.class),
                new String[]{RadioChannels.COLUMN_CHANNEL_ID}, RadioChannels.COLUMN_LAST_PLAYED + ">0", null, RadioChannels.COLUMN_LAST_PLAYED + " DESC")) {
            if (c == null || !c.moveToFirst())
                return null;
            channelId = c.getString(0);
        }
        // The second query takes that channel's URLs in item order and keeps the first. A channel
        // with no URL rows gives null.
        try (Cursor c = getContentResolver().query(SimpleContract.getContentUri(this, RadioChannelsProvider.class, ChannelUrls.class),
                new String[]{ChannelUrls.COLUMN_URL}, ChannelUrls.COLUMN_CHANNEL_ID + "=?", new String[]{channelId}, ChannelUrls.COLUMN_ITEM_ORDER)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void play(@NonNull String url) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // prepareAsync returns at once, and playback starts in this callback when the player is
        // prepared.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            go.e(e);
            // On a data source error, the half-set player is released and the field goes back to
            // null.
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // onStartCommand checks whether this field is null to tell whether anything is
            // playing.
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
