package haibison.android.wls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import haibison.android.go.Go;
import haibison.android.underdogs.NonNull;

import java.util.UUID;

/**
 * Sends scheduled commands: AlarmManager wakes this receiver, which sends the command's
 * PendingIntent.
 */
public class CommandReceiver extends BroadcastReceiver {

    private static final String EXTRA_COMMAND = CommandReceiver.class.getName() + ".COMMAND";

    /**
     * Sends {@code command} at {@code atMillis} (wall clock), within {@code windowMillis}. The UUID
     * tells scheduled commands apart: scheduling again with the same UUID replaces the earlier one.
     */
    public static void scheduleCommand(@NonNull Context context, @NonNull PendingIntent command, @NonNull UUID uuid, long atMillis, long windowMillis) {
        Intent intent = new Intent(context, CommandReceiver.class)
                .setData(Uri.fromParts("command", uuid.toString(), null))
                .putExtra(EXTRA_COMMAND, command);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setWindow(AlarmManager.RTC_WAKEUP, atMillis, windowMillis, operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent command = intent.getParcelableExtra(EXTRA_COMMAND);
        try {
            if (command != null)
                command.send();
        } catch (PendingIntent.CanceledException e) {
            new Go("CommandReceiver", String.valueOf(intent.getData())).e(e);
        }
    }
}
