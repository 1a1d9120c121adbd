/*
 * Robolectric tests of RadioChannelsProvider. They check its per-country database file, its
 * upgrades from older schemas, and the Schedules day mapping. Region rows go in through the
 * content resolver. Old databases are written straight to disk, with a chosen user version, before
 * the provider first opens them. The provider's first query then triggers any move and upgrade.
 * Each expected column is checked with a one-column query against the upgraded tables.
 */
package app.providers;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.providers.RadioChannelsProvider.ChannelUrls;
import app.providers.RadioChannelsProvider.PodcastEpisodeAppWidgets;
import app.providers.RadioChannelsProvider.PodcastEpisodes;
import app.providers.RadioChannelsProvider.Podcasts;
import app.providers.RadioChannelsProvider.RadioChannels;
import app.providers.RadioChannelsProvider.Regions;
import app.providers.RadioChannelsProvider.Schedules;

import haibison.android.simpleprovider.SimpleContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadioChannelsProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Uri uri(Class<?> table) {
        // SimpleContract builds the content URI for the table class under this provider's
        // authority.
        return SimpleContract.getContentUri(app, RadioChannelsProvider.class, table);
    }

    /** Fails unless the table has the column. */
    private void assertColumn(Class<?> table, String column) {
        // A column the table lacks makes the query throw, which fails the test; closing the cursor
        // releases it.
        app.getContentResolver().query(uri(table), new String[]{column}, null, null, null).close();
    }

    private SQLiteDatabase createDatabase(String name, int version, String... sql) {
        File file = app.getDatabasePath(name);
        // The databases folder may not exist before the provider has run, so it is created first.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql)
            db.execSQL(statement);
        // setVersion writes SQLite's user_version; the provider's open reads it to decide which
        // upgrade steps to run.
        db.setVersion(version);
        return db;
    }

    @Test
    public void regionNamesComeFromTheCountrysDatabase() {
        ContentValues region = new ContentValues();
        region.put(Regions.COLUMN_DISPLAY_NAME, "North");
        // The inserted row's URI ends with its id, which is parsed back here.
        long id = Long.parseLong(app.getContentResolver().insert(uri(Regions.class), region).getLastPathSegment());
        assertEquals("North", RadioChannelsProvider.queryRegionName(app, id));
        // An id with no row gives null rather than throwing.
        assertNull(RadioChannelsProvider.queryRegionName(app, id + 1));
        // The data lives in a file whose name carries the country, here "us".
        assertTrue(app.getDatabasePath("radio-channels-us.sqlite").isFile());
        for (Class<?> table : new Class<?>[]{RadioChannels.class, ChannelUrls.class, Schedules.class, Podcasts.class, PodcastEpisodes.class, PodcastEpisodeAppWidgets.class})
            assertColumn(table, "_id");
    }

    @Test
    public void oldVersion5DatabaseIsMovedAndUpgraded() {
        // Version 5 databases used the name without a country. The schedules table here is built
        // without an enabled column, so the upgrade must add it.
        SQLiteDatabase db = createDatabase("radio-channels.sqlite", 5,
                SimpleContract.buildSqlCreator(RadioChannels.class, null),
                SimpleContract.buildSqlCreator(ChannelUrls.class, null),
                SimpleContract.buildSqlCreator(Regions.class, null),
                "CREATE TABLE schedules (_id INTEGER PRIMARY KEY, channel_id INTEGER NOT NULL, time_in_day INTEGER NOT NULL)",
                "INSERT INTO regions (_id, display_name) VALUES (7, 'South')");
        // The file is closed so that the provider can move and reopen it.
        db.close();

        assertEquals("South", RadioChannelsProvider.queryRegionName(app, 7));
        // After the first query the old file is gone; region 7 was found above, so its data was
        // carried over to the new file.
        assertFalse(app.getDatabasePath("radio-channels.sqlite").exists());
        assertColumn(Schedules.class, Schedules.COLUMN_ENABLED);
        assertColumn(Podcasts.class, Podcasts.COLUMN_TITLE);
        assertColumn(PodcastEpisodes.class, PodcastEpisodes.COLUMN_PODCAST_ID);
        assertColumn(PodcastEpisodeAppWidgets.class, PodcastEpisodeAppWidgets.COLUMN_EPISODE_ID);
    }

    @Test
    public void version1DatabaseIsUpgraded() {
        // A version 1 file holds only the first two tables, with no last-played or region columns,
        // so every later step of the upgrade must run.
        createDatabase("radio-channels-us.sqlite", 1,
                "CREATE TABLE radio_channels (_id INTEGER PRIMARY KEY, channel_id INTEGER NOT NULL, display_name TEXT)",
                "CREATE TABLE channel_urls (_id INTEGER PRIMARY KEY, channel_id INTEGER NOT NULL, url TEXT NOT NULL, item_order INTEGER NOT NULL)").close();

        assertColumn(RadioChannels.class, RadioChannels.COLUMN_LAST_PLAYED);
        assertColumn(ChannelUrls.class, ChannelUrls.COLUMN_ID);
        assertColumn(RadioChannels.class, RadioChannels.COLUMN_REGION_ID);
        assertColumn(Regions.class, Regions.COLUMN_DISPLAY_NAME);
        assertColumn(Schedules.class, Schedules.COLUMN_ENABLED);
        assertColumn(PodcastEpisodeAppWidgets.class, PodcastEpisodeAppWidgets.COLUMN_EPISODE_ID);
    }

    @Test
    public void scheduleDaysMapToCalendarDaysAndToday() {
        for (int day : Schedules.DAYS_IN_WEEK)
            assertEquals(day, Schedules.getMapCalendarDaysToScheduleDays().get(Schedules.getMapScheduleDaysToCalendarDays().get(day)));
        assertEquals(Calendar.SUNDAY, Schedules.getMapScheduleDaysToCalendarDays().get(Schedules.SUNDAY));

        // Today's Calendar day is turned into a schedule day so that the checks hold on any day of
        // the week.
        int today = Schedules.getMapCalendarDaysToScheduleDays().get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        assertTrue(Schedules.daysInWeekIncludesTodayCalendar(today));
        assertTrue(Schedules.daysInWeekIncludesTodayCalendar(Schedules.WHOLE_WEEK));
        // Schedule days act as bit flags: removing today's bit from WHOLE_WEEK must exclude today.
        assertFalse(Schedules.daysInWeekIncludesTodayCalendar(Schedules.WHOLE_WEEK & ~today));
        // Zero means no days, so it never includes today.
        assertFalse(Schedules.daysInWeekIncludesTodayCalendar(0));
    }
}
