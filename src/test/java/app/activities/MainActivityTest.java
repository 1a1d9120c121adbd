/*
 * Robolectric tests of MainActivity's launch behaviour. They cover the toolbar, screen
 * orientation, permission requests and back-press handling. They also cover the usage events sent
 * on later starts and the ad-consent flow. Launches go through the full Robolectric lifecycle.
 * Services the activity starts are only recorded until Host runs them. Analytics events are
 * detected through the GoogleAnalytics log tag. Consent tests set the status in ConsentInformation
 * before launching, then read what MainActivity stored in default SharedPreferences.
 */
package app.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import app.BuildConfig;
import app.Host;
import app.services.RadioWebService;
import app.utils.AppSettings;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so
     * onCreate's side effects have all run.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The match is on the text "ea=" plus the action, the event-action parameter in the logged
     * hit, and any log line under the tag counts.
     */
    private static boolean analyticsSent(String action) {
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("ea=" + action));
    }

    /**
     * Host.takeStartedServices drains the recorded starts, so each service runs once even if this
     * is called again.
     */
    private static void runStartedServices() throws Exception {
        for (Intent intent : Host.takeStartedServices())
            Host.run(intent);
    }

    @Test
    public void toolbarIsTheActionBarAndScreenIsPortrait() {
        MainActivity activity = launch();
        assertEquals("Radio", activity.getActionBar().getTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Intent intent = new Intent(app, MainActivity.class).putExtra(ActivityWithFragments.EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false);
        // A false extra must turn the toolbar-as-action-bar behaviour off, leaving no action bar
        // at all.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertNull(activity.getActionBar());
        // The default here is true, so a false result proves the extra is still in the intent.
        assertFalse(activity.getIntent().getBooleanExtra(ActivityWithFragments.EXTRA_USE_TOOLBAR_AS_ACTION_BAR, true));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenMayRotate() {
        // The sw600dp qualifier gives a smallest width of 600dp, and there the activity leaves the
        // orientation free.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launch().getRequestedOrientation());
    }

    @Test
    public void phonePermissionsAreAskedAndADenialKeepsTheScreen() {
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both phone permissions are asked for in one request, in this order.
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.PROCESS_OUTGOING_CALLS"), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denying both permissions must leave the activity open rather than finish it.
        assertFalse(activity.isFinishing());
    }

    public static class BackHandlingFad7 extends Fad7 {
        @Override
        public boolean onBackPressed() {
            // Returning true claims the back press, so the activity must not finish.
            return true;
        }
    }

    @Test
    public void backPressGoesToChildFad7sFirst() {
        MainActivity activity = launch();
        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        // The consuming Fad7 sits in a plain fragment's child manager, so the activity's dispatch
        // has to look into child fragments.
        parent.getChildFragmentManager().beginTransaction().add(new BackHandlingFad7(), "child").commitNow();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity = launch();
        // The test expects a base Fad7 not to consume the press, so the activity finishes.
        activity.getSupportFragmentManager().beginTransaction().add(new Fad7(), "fad7").commitNow();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartSchedulesTheKeptAppEvent() throws Exception {
        long now = System.currentTimeMillis();
        launch();
        // This discards the services started by the launch, so only those started by the alarm
        // below are run.
        Host.takeStartedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm must fire three days after the launch; the 60000 ms margin allows for time
        // spent during the launch.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 3 * AlarmManager.INTERVAL_DAY) < 60000);

        alarm.operation.send();
        // Idling the main looper delivers whatever the PendingIntent targets; the services it
        // starts are then run on the next line.
        ShadowLooper.idleMainLooper();
        runStartedServices();
        assertTrue(analyticsSent("USER_KEPT_APP_FOR_3PLUS_DAYS"));
    }

    @Test
    public void laterStartsSendTheirEvents() throws Exception {
        PackageManager pm = app.getPackageManager();
        // With the install one day old, launches count towards the third-open event but are too
        // early for the kept-app event.
        shadowOf(pm).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID).firstInstallTime = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY;
        launch();
        launch();
        runStartedServices();
        // Two launches are not enough for the third-open event.
        assertFalse(analyticsSent("USER_OPENS_APP_AT_3RD_TIME"));
        launch();
        // The third-open event is checked before any service runs, so the third launch itself must
        // send it.
        assertTrue(analyticsSent("USER_OPENS_APP_AT_3RD_TIME"));
        runStartedServices();
        assertFalse(analyticsSent("USER_KEPT_APP_FOR_3PLUS_DAYS"));

        // Moving the install back four days passes the three-day mark; the next launch then sends
        // the kept-app event once its services run.
        shadowOf(pm).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID).firstInstallTime = System.currentTimeMillis() - 4 * AlarmManager.INTERVAL_DAY;
        launch();
        runStartedServices();
        assertTrue(analyticsSent("USER_KEPT_APP_FOR_3PLUS_DAYS"));
    }

    private String storedConsent() {
        // This returns null until MainActivity has stored a consent status.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("ads.admob_consent_status", null);
    }

    @Test
    public void knownConsentIsStored() {
        AppSettings.Ads.setUserConsentFormEnabled(app, true);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        launch();
        // A known status is stored by its enum name, and no form is shown.
        assertEquals("NON_PERSONALIZED", storedConsent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownConsentOpensTheFormOnceAndStoresTheChoice() {
        AppSettings.Ads.setUserConsentFormEnabled(app, true);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RadioWebService.ServerFactory.getServer(app).getUrlOfPrivacyPolicies(app).toString(), shadowOf(form).getTitle().toString());
        // The form lists PERSONALIZED and then NON_PERSONALIZED when both options are enabled, so
        // item 1 picks NON_PERSONALIZED.
        shadowOf(form).clickOnItem(1);
        assertEquals("NON_PERSONALIZED", storedConsent());

        // The reset clears the last dialog, so the check below sees only what the recreated
        // activity shows.
        ShadowAlertDialog.reset();
        controller.recreate();
        // The choice is now known, so recreating the activity must not open the form again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void disabledConsentFormAsksNothing() {
        // The form is disabled by default, so an unknown status neither shows a dialog nor stores
        // anything.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(storedConsent());
    }
}
