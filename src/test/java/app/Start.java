/*
 * Runs the app once under Robolectric and prints what happened; it checks nothing.
 * RadioWebServiceStandIn serves stubs/ad-settings.json on the port of the configured base URL.
 * MainActivity is then launched, and the test prints the screen and the permission request. It
 * prints the alarms the app set, then runs each service the app started. Last it prints the ad
 * settings that those services synced.
 */
package app;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.activities.MainActivity;
import app.utils.AppSettings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import webservice.RadioWebServiceStandIn;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, with the web service stand-in running:
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server uses the base URL's port so that the app's own requests reach it unchanged.
        int port = Uri.parse(app.getString(R.string.web_service__base_url)).getPort();
        HttpServer server = RadioWebServiceStandIn.start(port, new File("stubs/ad-settings.json"));
        try {
            System.out.println("Application created: " + app.getClass().getName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Screen: " + activity.getLocalClassName() + ", title: " + activity.getActionBar().getTitle());
            System.out.println("Permissions asked: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            // Each alarm is printed with its trigger time and the intent its PendingIntent
            // carries.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
                System.out.println("Alarm set: " + new Date(alarm.getTriggerAtMs()) + " -> " + shadowOf(alarm.operation).getSavedIntent());
            // Running each started service lets its work finish, such as the ad-settings sync read
            // below.
            for (Intent intent : Host.takeStartedServices())
                System.out.println("Service started and run: " + intent + " -> " + Host.run(intent).getClass().getSimpleName());
            System.out.println("Ad settings synced at " + new Date(AppSettings.Ads.getLastServerSynced(app))
                    + ", consent form enabled: " + AppSettings.Ads.isUserConsentFormEnabled(app));
        } finally {
            // A delay of zero stops the server at once and frees the port for the next run.
            server.stop(0);
        }
    }
}
