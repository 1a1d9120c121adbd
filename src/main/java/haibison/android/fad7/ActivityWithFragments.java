/*
 * A FragmentActivity base that can put a Toolbar in as its action bar, chosen by an intent extra,
 * and that checks and requests runtime permissions for a handler. setPermissionsHandler stores the
 * handler and approves it at once when nothing is missing. Otherwise it asks the system, and
 * onRequestPermissionsResult later calls that same handler. The toolbar extra is read only in
 * onCreate, so it has to be in the intent by then.
 */
package haibison.android.fad7;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import haibison.android.underdogs.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that can show a Toolbar as its action bar and ask for runtime permissions.
 */
public class ActivityWithFragments extends FragmentActivity {

    /** Boolean: when true, the screen gets a Toolbar as its action bar. */
    public static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = ActivityWithFragments.class.getName() + ".USE_TOOLBAR_AS_ACTION_BAR";

    /**
     * This code tags the request, so onRequestPermissionsResult can ignore results that carry
     * other codes.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x7f;

    public interface PermissionsHandler {

        String[] getPermissions();

        void onPermissionsApproved();

        /** Shown before asking, unless null. */
        CharSequence getPermissionsDetailsMessage();

        /** Shown on a denial, unless null. */
        CharSequence getUserDenialExplainingMessage();

        boolean shouldFinishWhenRequestingPermissionsNotApproved();
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(@NonNull Intent intent) {
            this.intent = intent;
        }

        public IntentBuilder setUseToolbarAsActionBar() {
            intent.putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, true);
            return this;
        }
    }

    private PermissionsHandler permissionsHandler;

    /**
     * @return a builder that writes into this activity's own intent.
     */
    @NonNull
    public IntentBuilder assignIntentBuilder() {
        return new IntentBuilder(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Toolbar goes into a new vertical LinearLayout that becomes the content view. A later
        // setContentView by a subclass replaces this whole root, Toolbar included.
        if (getIntent().getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false)) {
            Toolbar toolbar = new Toolbar(this);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(toolbar);
            setContentView(root);
            setActionBar(toolbar);
        }
    }

    public void setPermissionsHandler(@NonNull PermissionsHandler handler) {
        permissionsHandler = handler;

        // Only permissions not yet granted are requested. For example, with CAMERA granted and
        // RECORD_AUDIO not, only RECORD_AUDIO is asked for.
        final List<String> missing = new ArrayList<>();
        for (String permission : handler.getPermissions())
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty()) {
            // With nothing missing, approval happens synchronously inside this call, before it
            // returns.
            handler.onPermissionsApproved();
            return;
        }

        final String[] permissions = missing.toArray(new String[0]);
        CharSequence details = handler.getPermissionsDetailsMessage();
        // Without a details message the system prompt appears at once. With one, a dialog that
        // cannot be cancelled shows it first, and the request is made only when OK is tapped.
        if (details == null)
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
        else
            new AlertDialog.Builder(this).setMessage(details).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS))
                    .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with another request code, or one that arrives before any handler was set, is
        // ignored.
        if (requestCode != REQUEST_CODE_PERMISSIONS || permissionsHandler == null)
            return;

        // One denial is enough: the denial message shows, the activity may finish, and
        // onPermissionsApproved is not called. An empty result array skips the loop and counts as
        // approval.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                CharSequence message = permissionsHandler.getUserDenialExplainingMessage();
                if (message != null)
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                if (permissionsHandler.shouldFinishWhenRequestingPermissionsNotApproved())
                    finish();
                return;
            }
        }
        permissionsHandler.onPermissionsApproved();
    }
}
