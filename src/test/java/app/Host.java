package app;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to its caller: services are run as Android would run
 * them.
 */
public final class Host {

    /**
     * Takes the intents of the app's services started since the last call. Others, such as
     * Google Play services that the Facebook SDK asks for, are not on this device.
     */
    public static List<Intent> takeStartedServices() {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (intent.getComponent() != null)
                intents.add(intent);
        return intents;
    }

    /** Creates the intent's service, starts its command and lets all its threads finish. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T run(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        return service;
    }
}
