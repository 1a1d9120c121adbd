/*
 * Deletes files directly in the app's cache folder whose names contain the tag sent in the intent.
 * The builder sets the tag and starts the service, and the service deletes on its worker thread.
 */
package haibison.android.tfp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import haibison.android.underdogs.NonNull;

import java.io.File;

/**
 * Deletes the app's temp files (in its cache folder) whose names carry a given tag.
 */
public class TempFileCleanerService extends IntentService {

    private static final String EXTRA_TAG = TempFileCleanerService.class.getName() + ".TAG";

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, TempFileCleanerService.class);
        }

        @NonNull
        public static IntentBuilder newCleaner(@NonNull Context context) {
            return new IntentBuilder(context);
        }

        public IntentBuilder setTempFileTag(@NonNull String tag) {
            intent.putExtra(EXTRA_TAG, tag);
            return this;
        }

        public void start() {
            context.startService(intent);
        }
    }

    public TempFileCleanerService() {
        super("TempFileCleanerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        File[] files = getCacheDir().listFiles();
        // Without a tag nothing is deleted. listFiles gives null when the folder cannot be listed.
        if (tag == null || files == null)
            return;
        // Matching is by substring and folders are skipped. For example, the tag "tmp" matches
        // "a.tmp.1" but leaves files inside a "tmp" folder alone.
        for (File file : files)
            if (file.isFile() && file.getName().contains(tag))
                file.delete();
    }
}
