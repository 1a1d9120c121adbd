/*
 * Robolectric tests of the services that MainActivity starts on launch. One group checks which
 * channel the player resumes. The other checks when JobService syncs ad settings and what it
 * stores. Each test launches the activity, picks the wanted intent from the recorded service
 * starts, and runs it through Host. Channel rows and their URLs are inserted through the provider
 * beforehand. The ad-settings test starts a local web server on the port of the configured base
 * URL, so the sync can succeed.
 */
package app.services;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import app.Host;
import app.R;
import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.providers.RadioChannelsProvider.ChannelUrls;
import app.providers.RadioChannelsProvider.RadioChannels;
import app.utils.AppSettings;

import com.sun.net.httpserver.HttpServer;

import haibison.android.simpleprovider.SimpleContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import webservice.RadioWebServiceStandIn;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches MainActivity and takes the intent that it started for the given service. */
    private static Intent launchAndTake(Class<?> service, String action) {
        // The full launch runs, so every service MainActivity starts on launch is recorded.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Taking drains all recorded starts, so those that do not match are dropped. A null action
        // matches any action, and no match returns null.
        for (Intent intent : Host.takeStartedServices())
            if (intent.getComponent().getClassName().equals(service.getName()) && (action == null || action.equals(intent.getAction())))
                return intent;
        return null;
    }

    private void insertChannel(int channelId, long lastPlayed, String... urls) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues channel = new ContentValues();
        channel.put(RadioChannels.COLUMN_CHANNEL_ID, channelId);
        channel.put(RadioChannels.COLUMN_LAST_PLAYED, lastPlayed);
        resolver.insert(SimpleContract.getContentUri(app, RadioChannelsProvider.class, RadioChannels.class), channel);
        // URLs get item_order in reverse of their argument order: two URLs get 2 and 1, the last
        // one listed getting 1.
        for (int i = 0; i < urls.length; i++) {
            ContentValues url = new ContentValues();
            url.put(ChannelUrls.COLUMN_CHANNEL_ID, channelId);
            url.put(ChannelUrls.COLUMN_URL, urls[i]);
            url.put(ChannelUrls.COLUMN_ITEM_ORDER, urls.length - i);
            resolver.insert(SimpleContract.getContentUri(app, RadioChannelsProvider.class, ChannelUrls.class), url);
        }
    }

    @Test
    public void startResumesTheLastPlayedChannel() throws Exception {
        insertChannel(1, 100, "http://one/1");
        insertChannel(2, 200, "http://two/2", "http://two/1");
        insertChannel(3, 0, "http://three/1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://two/1"), new ShadowMediaPlayer.MediaInfo(1000, 0));

        RadioChannelPlayerService service = Host.run(launchAndTake(RadioChannelPlayerService.class, null));
        // Channel 2 has the highest last-played value, 200, and its URL with order 1 is the one
        // expected to play.
        assertEquals(DataSource.toDataSource("http://two/1"), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void nothingPlaysWhenNoChannelWasPlayed() throws Exception {
        insertChannel(3, 0, "http://three/1");
        // A last-played value of 0 does not count as played, so no player is created.
        assertNull(Host.<RadioChannelPlayerService>run(launchAndTake(RadioChannelPlayerService.class, null)).mediaPlayer);
    }

    @Test
    public void adSettingsAreSyncedHalfHourlyAndStoredOnlyOnSuccess() throws Exception {
        Host.run(launchAndTake(JobService.class, JobService.ACTION_UPDATE_AD_SETTINGS));
        // Without a server the sync fails, so the last-synced time stays 0 and the consent flag
        // keeps its false default.
        assertEquals(0, AppSettings.Ads.getLastServerSynced(app));
        assertFalse(AppSettings.Ads.isUserConsentFormEnabled(app));

        int port = Uri.parse(app.getString(R.string.web_service__base_url)).getPort();
        HttpServer server = RadioWebServiceStandIn.start(port, new File("stubs/ad-settings.json"));
        try {
            Host.run(launchAndTake(JobService.class, JobService.ACTION_UPDATE_AD_SETTINGS));
            assertTrue(AppSettings.Ads.getLastServerSynced(app) > 0);
            // The consent-form flag comes from stubs/ad-settings.json and is stored only after a
            // successful sync.
            assertTrue(AppSettings.Ads.isUserConsentFormEnabled(app));

            // Right after a sync, a launch must not start the job again.
            assertNull(launchAndTake(JobService.class, JobService.ACTION_UPDATE_AD_SETTINGS));
            // Setting the last sync exactly half an hour back shows that a 30-minute gap is enough
            // to sync again.
            AppSettings.Ads.setLastServerSynced(app, System.currentTimeMillis() - AlarmManager.INTERVAL_HALF_HOUR);
            assertNotNull(launchAndTake(JobService.class, JobService.ACTION_UPDATE_AD_SETTINGS));
        } finally {
            // The server is stopped even when an assertion fails, which frees the port.
            server.stop(0);
        }
    }
}
