/*
 * A content provider built on SimpleProvider that keeps radio channels, their stream URLs,
 * regions, playback schedules and podcasts in one SQLite database per web-service country code.
 * Table schemas are nested types whose @Table and @Column annotations SimpleContract turns into
 * CREATE statements, so fresh databases get the full current schema. onDatabaseUpgrade brings an
 * older file up to version 8 by adding the columns and tables introduced since its stored version.
 * getDatabaseFileName moves a legacy single database to the per-country name before returning that
 * name. Schedules also holds day-of-week bit flags and lazily built maps between them and Calendar
 * day constants.
 */
package app.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseIntArray;

import app.App;
import app.BuildConfig;
import app.utils.AppSettings;

import haibison.android.go.Go;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.simpleprovider.SimpleProvider;
import haibison.android.simpleprovider.annotation.Column;
import haibison.android.simpleprovider.annotation.Table;
import haibison.android.simpleprovider.database.BaseTable;
import haibison.android.simpleprovider.database.BaseTimingTable;
import haibison.android.simpleprovider.utils.Strings;
import haibison.android.tfp.TempFileCleanerService;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides data for radio channels.
 */
public class RadioChannelsProvider extends SimpleProvider {

  /**
   * Tag given to the temp file cleaner that is started when a version 1 database is upgraded,
   * alongside wiping the channel rows.
   */
  public static final String UUID = "e3561732-39d8-4887-8eb2-84f06046262f";

  private static final String CLASSNAME = RadioChannelsProvider.class.getName();

  /** The old database name, without country code. */
  private static final String DATABASE_FILENAME = "radio-channels";

  /**
   * The legacy file that getDatabaseFileName looks for when deciding whether to migrate.
   */
  private static final String DATABASE_FILENAME_WITH_EXT = DATABASE_FILENAME + ".sqlite";

  private final Go go = App.newGo("RadioChannelsProvider");

  ////////////////////////////////////////////////////////////////////////////////////////////////
  @Nullable
  public static String queryRegionName(@NonNull final Context context, final long regionId) {
    // Reads one region through the content resolver rather than the database directly, using the
    // item URI built from the Regions table and regionId with all columns projected.
    final ContentResolver resolver = context.getContentResolver();
    final Uri queryUri = SimpleContract.getContentItemUri(context, RadioChannelsProvider.class, Regions.class, regionId);
    final Cursor c = resolver.query(queryUri, null, null, null, null);
    try {
      // Only the first row is read; a null cursor or an empty result makes the method return null.
      if (c != null && c.moveToFirst())
        return c.getString(c.getColumnIndex(Regions.COLUMN_DISPLAY_NAME));
    } finally {
      // Closed in finally so the cursor is released even if reading the column throws.
      if (c != null)
        c.close();
    }
    return null;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  protected String getDatabaseFileName() {
    // The country code becomes part of the name, e.g. code "us" gives "radio-channels-us.sqlite",
    // so each country keeps its own data set and changing the code switches databases.
    final String ret = DATABASE_FILENAME + "-" + AppSettings.getWebServiceCountryCode(getContext()) + ".sqlite";
    final File newDbFile = getContext().getDatabasePath(ret);
    final File oldDbFile = getContext().getDatabasePath(DATABASE_FILENAME_WITH_EXT);
    // Migrate the old database to the per-country file name
    if (oldDbFile.isFile() && oldDbFile.length() > 0 && !newDbFile.exists()) {
      // The rename only happens when the legacy file exists with content and the per-country file
      // does not, so existing per-country data is never overwritten; the legacy data lands under
      // whichever country code is current at that first call.
      if (oldDbFile.renameTo(newDbFile)) {
        Log.i(BuildConfig.TAG, getClass() + "Renamed: " + oldDbFile + " -> " + newDbFile);
        Log.i(BuildConfig.TAG, getClass() + "Deleting: " + oldDbFile + " -> " + oldDbFile.delete());
      } else
        Log.e(BuildConfig.TAG, getClass() + "Failed to rename: " + oldDbFile + " -> " + newDbFile);
    }
    // The per-country name is returned whether or not the rename succeeded.
    return ret;
  }

  @Override
  protected int getDatabaseVersion() {
    // Raising this number makes onDatabaseUpgrade run on existing files; the since values on the
    // tables match the versions that added them, 7 for podcasts and 8 for the episode widget
    // table.
    return 8;
  }

  @Override
  protected void onDatabaseUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
    // The superclass step runs first, before any schema changes made here.
    super.onDatabaseUpgrade(db, oldVersion, newVersion);

    go.i("#onDatabaseUpgrade() >> oldVersion=" + oldVersion + " newVersion=" + newVersion);

    // Flags collect the column additions so each ALTER runs once after the switch, whichever old
    // version asked for it.
    boolean addColumnLastPlayedToRadioChannels = false;
    boolean addColumnIdToChannelUrls = false;
    boolean addColumnEnabledToSchedules = false;

    // Each case names every column added after that version; versions 4, 6 and 7 need none. E.g.
    // from 2 both last_played and the channel URL id are added, from 3 only the id.
    switch (oldVersion) {
      case 1:
        addColumnLastPlayedToRadioChannels = true;
        addColumnIdToChannelUrls = true;

        // The channel rows and temp files tagged with UUID are cleared, and the region column and
        // regions table are added, whenever a version 1 database is upgraded.
        switch (newVersion) {
          // Every newVersion reaches the same branch, so upgrading a version 1 file always deletes
          // all channel rows before the region schema is added.
          case 2:
          case 3:
          default:
            db.delete(RadioChannels.TABLE_NAME, null, null);
            TempFileCleanerService.IntentBuilder.newCleaner(getContext()).setTempFileTag(UUID).start();

            // Add column region-ID.
            db.execSQL(Strings.join("ALTER", "TABLE", RadioChannels.TABLE_NAME, "ADD", "COLUMN", RadioChannels.COLUMN_REGION_ID, "INTEGER NOT NULL DEFAULT", -1L));

            // Add region table.
            db.execSQL(SimpleContract.buildSqlCreator(Regions.class, null));
            break;
        }
        break;

      case 2:
        addColumnLastPlayedToRadioChannels = true;
        addColumnIdToChannelUrls = true;
        break;

      case 3:
        addColumnIdToChannelUrls = true;
        break;

      case 5:
        addColumnEnabledToSchedules = true;
        break;
    }

    // Existing channels get last_played 0, the column's declared default.
    if (addColumnLastPlayedToRadioChannels)
      db.execSQL(Strings.join("ALTER", "TABLE", RadioChannels.TABLE_NAME, "ADD", "COLUMN", RadioChannels.COLUMN_LAST_PLAYED, "INTEGER NOT NULL DEFAULT", 0L));
    if (addColumnIdToChannelUrls)
      db.execSQL(Strings.join("ALTER", "TABLE", ChannelUrls.TABLE_NAME, "ADD", "COLUMN", ChannelUrls.COLUMN_ID, "INTEGER NOT NULL DEFAULT", 0L));
    // Only a version 5 file needs this: older files create schedules below from the annotated
    // class, which already includes enabled. Default 1 keeps existing schedules enabled.
    if (addColumnEnabledToSchedules)
      db.execSQL(Strings.join("ALTER", "TABLE", Schedules.TABLE_NAME, "ADD", "COLUMN", Schedules.COLUMN_ENABLED, "INTEGER DEFAULT", 1));

    /*****************************************************************************************
     * Add table schedules. */
    if (oldVersion <= 4) {
      // Ranges here stack with the switch, e.g. upgrading from 3 adds the channel URL id, then
      // creates schedules, both podcast tables and the episode widget table.
      db.execSQL(SimpleContract.buildSqlCreator(Schedules.class, null));
    }

    /*****************************************************************************************
     * Add table podcasts. */
    if (oldVersion < 7) {
      // Both podcast tables are created together so a file at version 6 or lower gains them in one
      // step.
      db.execSQL(SimpleContract.buildSqlCreator(Podcasts.class, null));
      db.execSQL(SimpleContract.buildSqlCreator(PodcastEpisodes.class, null));
    }

    /*****************************************************************************************
     * Add table podcast_episode_app_widgets. */
    if (oldVersion <= 7) {
      // Version 7 files already have the podcast tables but still need this one.
      db.execSQL(SimpleContract.buildSqlCreator(PodcastEpisodeAppWidgets.class, null));
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  @Table(value = PodcastEpisodeAppWidgets.TABLE_NAME, since = 8)
  public interface PodcastEpisodeAppWidgets extends BaseTable {

    /**
     * Each row stores an _ID with the podcast episode id it refers to; the table exists from
     * version 8.
     */
    String TABLE_NAME = "podcast_episode_app_widgets";

    @Column(primaryKey = true, notNull = true, type = Column.Type.INTEGER)
    String _ID = BaseColumns._ID;

    @Column(notNull = true, type = Column.Type.INTEGER)
    String COLUMN_EPISODE_ID = "episode_id";
  }

  /**
   * Sorted by title ignoring case when no order is given.
   */
  @Table(value = PodcastEpisodes.TABLE_NAME, since = 7, defaultSortOrder = PodcastEpisodes.COLUMN_TITLE + " COLLATE NOCASE")
  public interface PodcastEpisodes extends BaseTable {

    String TABLE_NAME = "podcast_episodes";

    @Column(notNull = true, type = Column.Type.INTEGER)
    String COLUMN_PODCAST_ID = "podcast_id";

    @Column(type = Column.Type.TEXT)
    String COLUMN_URI = "uri";

    @Column(type = Column.Type.TEXT)
    String COLUMN_TITLE = "title";

    @Column(type = Column.Type.TEXT)
    String COLUMN_IMAGE_URI = "image_uri";

    /**
     * Timestamp, play and favorite columns default to 0 so rows inserted without them still hold a
     * number.
     */
    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_PUBLISHED_AT = "published_at";

    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_LAST_PLAYED = "last_played";

    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_FAVORITE = "favorite";
  }

  /**
   * Podcast rows, sorted by title ignoring case; created from version 7 together with the episode
   * table.
   */
  @Table(value = Podcasts.TABLE_NAME, since = 7, defaultSortOrder = Podcasts.COLUMN_TITLE + " COLLATE NOCASE")
  public interface Podcasts extends BaseTimingTable {

    String TABLE_NAME = "podcasts";

    @Column(type = Column.Type.TEXT)
    String COLUMN_TITLE = "title";

    @Column(type = Column.Type.TEXT)
    String COLUMN_IMAGE_URI = "image_uri";

    /**
     * Not null with default 0, so a podcast that was never refreshed reads as last updated at 0.
     */
    @Column(defaultValueAsLong = 0L, hasDefaultValue = true, notNull = true, type = Column.Type.INTEGER)
    String COLUMN_LAST_UPDATE = "last_update";

    @Column(defaultValueAsLong = 0L, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_CREATED_AT = "created_at";

    @Column(defaultValueAsLong = 0L, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_UPDATED_AT = "updated_at";
  } // Podcasts

  /**
   * Default order is time in day, so schedules come earliest in the day first.
   */
  @Table(value = Schedules.TABLE_NAME, defaultSortOrder = Schedules.COLUMN_TIME_IN_DAY)
  public static final class Schedules implements BaseTimingTable {

    public static final String TABLE_NAME = "schedules";

    /**
     * Each day is one bit, Monday lowest, so a set of days fits in one integer, e.g. MONDAY |
     * FRIDAY = 1 + 16 = 17.
     */
    public static final int MONDAY = 1 << 0;

    public static final int TUESDAY = 1 << 1;

    public static final int WEDNESDAY = 1 << 2;

    public static final int THURSDAY = 1 << 3;

    public static final int FRIDAY = 1 << 4;

    public static final int SATURDAY = 1 << 5;

    public static final int SUNDAY = 1 << 6;

    /**
     * All seven bits set, 127.
     */
    public static final int WHOLE_WEEK = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY | SUNDAY;

    /**
     * Monday to Sunday, for iterating over the flags in week order.
     */
    public static final int[] DAYS_IN_WEEK = {MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};

    /**
     * Filled on first use and shared by all callers; AtomicReference lets threads race to build it
     * without locking.
     */
    private static final AtomicReference<SparseIntArray> MAP__SCHEDULE_DAYS__TO__CALENDAR_DAYS = new AtomicReference<SparseIntArray>();

    private static final AtomicReference<SparseIntArray> MAP__CALENDAR_DAYS__TO__SCHEDULE_DAYS = new AtomicReference<SparseIntArray>();

    @Column(notNull = true, type = Column.Type.INTEGER)
    public static final String COLUMN_CHANNEL_ID = "channel_id";

    /** Time in day is milliseconds unit from midnight. */
    @Column(notNull = true, type = Column.Type.INTEGER)
    public static final String COLUMN_TIME_IN_DAY = "time_in_day";

    /** 0 is disabled, 1 is enabled. */
    @Column(defaultValueAsLong = 1, hasDefaultValue = true, type = Column.Type.INTEGER)
    public static final String COLUMN_ENABLED = "enabled";

    /** You can specify which days in week, as bit flags of the day constants ({@link #MONDAY}...{@link #SUNDAY}). */
    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    public static final String COLUMN_DAYS_IN_WEEK = "days_in_week";

    /** The backup media URI. Please note, the main URI will be from channel URLs. */
    @Column(type = Column.Type.TEXT)
    public static final String COLUMN_BACKUP_MEDIA_URI = "backup_media_uri";

    /**
     * Stop time in milliseconds. After that, schedule daemon will automatically stop this schedule.
     */
    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    public static final String COLUMN_STOP_AFTER = "stop_after";

    /**
     * If two threads build the map at once, compareAndSet keeps the first one stored and the loser
     * returns that one, so every caller gets the same instance.
     */
    @NonNull
    public static SparseIntArray getMapScheduleDaysToCalendarDays() {
      SparseIntArray ret = MAP__SCHEDULE_DAYS__TO__CALENDAR_DAYS.get();
      if (ret == null) {
        ret = new SparseIntArray();

        ret.put(MONDAY, Calendar.MONDAY);
        ret.put(TUESDAY, Calendar.TUESDAY);
        ret.put(WEDNESDAY, Calendar.WEDNESDAY);
        ret.put(THURSDAY, Calendar.THURSDAY);
        ret.put(FRIDAY, Calendar.FRIDAY);
        ret.put(SATURDAY, Calendar.SATURDAY);
        ret.put(SUNDAY, Calendar.SUNDAY);

        if (!MAP__SCHEDULE_DAYS__TO__CALENDAR_DAYS.compareAndSet(null, ret))
          ret = MAP__SCHEDULE_DAYS__TO__CALENDAR_DAYS.get();
      } // if

      return ret;
    }

    /**
     * Same lazy, race-tolerant build as the other map, keyed by Calendar day constants instead of
     * bit flags.
     */
    @NonNull
    public static SparseIntArray getMapCalendarDaysToScheduleDays() {
      SparseIntArray ret = MAP__CALENDAR_DAYS__TO__SCHEDULE_DAYS.get();
      if (ret == null) {
        ret = new SparseIntArray();

        ret.put(Calendar.MONDAY, MONDAY);
        ret.put(Calendar.TUESDAY, TUESDAY);
        ret.put(Calendar.WEDNESDAY, WEDNESDAY);
        ret.put(Calendar.THURSDAY, THURSDAY);
        ret.put(Calendar.FRIDAY, FRIDAY);
        ret.put(Calendar.SATURDAY, SATURDAY);
        ret.put(Calendar.SUNDAY, SUNDAY);

        if (!MAP__CALENDAR_DAYS__TO__SCHEDULE_DAYS.compareAndSet(null, ret))
          ret = MAP__CALENDAR_DAYS__TO__SCHEDULE_DAYS.get();
      } // if

      return ret;
    }

    /**
     * Uses the current day in the default time zone. E.g. on a Friday the bit is 16; daysInWeek 17
     * gives 17 & 16 = 16, true, while 0 gives false. All seven Calendar days are in the map, so
     * the bit looked up is never 0.
     */
    public static boolean daysInWeekIncludesTodayCalendar(final int daysInWeek) {
      final Calendar today = Calendar.getInstance();
      final int todayInWeek = today.get(Calendar.DAY_OF_WEEK);
      final int todayScheduleDay = getMapCalendarDaysToScheduleDays().get(todayInWeek);
      return (todayScheduleDay & daysInWeek) == todayScheduleDay;
    }

  } // Schedules

  @Table(value = Regions.TABLE_NAME, defaultSortOrder = Regions.COLUMN_DISPLAY_NAME + " COLLATE NOCASE")
  public interface Regions extends BaseTimingTable {

    String TABLE_NAME = "regions";

    @Column(type = Column.Type.TEXT)
    String COLUMN_DISPLAY_NAME = "display_name";

    /**
     * The time of last update.
     */
    @Column(defaultValueAsLong = 0, hasDefaultValue = true, notNull = true, type = Column.Type.INTEGER)
    String COLUMN_LAST_UPDATE = "last_update";

    /**
     * Not null with default 0, so a region saved without a count reads as having none.
     */
    @Column(defaultValueAsLong = 0, hasDefaultValue = true, notNull = true, type = Column.Type.INTEGER)
    String COLUMN_SUB_CHANNEL_COUNT = "sub_channel_count";

  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Table(value = RadioChannels.TABLE_NAME, defaultSortOrder = RadioChannels.COLUMN_DISPLAY_NAME + " COLLATE NOCASE")
  public interface RadioChannels extends BaseTimingTable {

    /**
     * Channel rows, sorted by display name ignoring case; version 1 upgrades wipe them before
     * adding the region column.
     */
    String TABLE_NAME = "radio_channels";

    @Column(type = Column.Type.TEXT)
    String COLUMN_LOGO_URI = "logo_uri";

    @Column(type = Column.Type.TEXT)
    String COLUMN_DISPLAY_NAME = "display_name";

    @Column(notNull = true, type = Column.Type.INTEGER)
    String COLUMN_CHANNEL_ID = "channel_id";

    @Column(type = Column.Type.TEXT)
    String COLUMN_DIAL = "dial";

    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_CREATED_AT = "created_at";

    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_UPDATED_AT = "updated_at";

    @Column(type = Column.Type.TEXT)
    String COLUMN_LOCAL_IMAGE_FILE = "local_image_file";

    /**
     * Added by upgrades from versions 1 and 2 with the same default of 0.
     */
    @Column(defaultValueAsLong = 0, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_LAST_PLAYED = "last_played";

    @Column(defaultValueAsLong = 0L, hasDefaultValue = true, type = Column.Type.INTEGER)
    String COLUMN_FAVORITE = "favorite";

    /**
     * -1 for channels stored without a region; queryRegionName takes a region id such as the one
     * held here.
     */
    @Column(defaultValueAsLong = -1, hasDefaultValue = true, notNull = true, type = Column.Type.INTEGER)
    String COLUMN_REGION_ID = "region_id";
  } // RadioChannels

  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Table(ChannelUrls.TABLE_NAME)
  public interface ChannelUrls extends BaseTable {

    /**
     * Stream URLs for channels, with no default sort order declared.
     */
    String TABLE_NAME = "channel_urls";

    /**
     * Declared with a default but no explicit value; upgrades from versions 1 to 3 add it with
     * default 0.
     */
    @Column(hasDefaultValue = true, notNull = true, type = Column.Type.INTEGER)
    String COLUMN_ID = "id";

    @Column(notNull = true, type = Column.Type.INTEGER)
    String COLUMN_CHANNEL_ID = "channel_id";

    @Column(notNull = true, type = Column.Type.TEXT)
    String COLUMN_URL = "url";

    @Column(type = Column.Type.TEXT)
    String COLUMN_TYPE = "type";

    /**
     * Not null, so every URL row must be stored with a position.
     */
    @Column(notNull = true, type = Column.Type.INTEGER)
    String COLUMN_ITEM_ORDER = "item_order";

  } // ChannelUrls

}
