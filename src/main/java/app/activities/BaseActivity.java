/*
 * Common base for the app's activities, with setup that runs in onCreate. Every activity gets the
 * toolbar used as its action bar and is locked to portrait on screens that aren't large. Only
 * MainActivity also counts app starts, sends retention analytics, resumes the last radio play,
 * sets a phone-permission handler and refreshes ad settings. On a fresh create, ad consent is
 * requested, then the user is asked when the status is unknown, and the answer is stored in
 * AppSettings. Back presses go first to every Fad7 fragment in the nested fragment tree.
 */
package app.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;

import app.App;
import app.BuildConfig;
import app.R;
import app.ads.Ads;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.services.RadioWebService;
import app.utils.AppSettings;
import app.utils.GoogleAnalytics;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import haibison.android.ads.AdMob;
import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;
import haibison.android.go.Go;
import haibison.android.underdogs.CallSuper;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;
import haibison.android.wls.CommandReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base activity of this app. This activity provides common features for its sublcasses.
 */
public class BaseActivity extends ActivityWithFragments {

    /**
     * Gets the throwables caught in onCreate and in the fragment walk, passed to e().
     */
    private final Go go = App.newGo("BaseActivity");

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Customize Toolbar, and then -- it's now only for this time -- the action bar.
        if (!getIntent().hasExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR))
            assignIntentBuilder().setUseToolbarAsActionBar();

        // Runs after the toolbar extra is written, so super.onCreate sees it. An extra the caller
        // already put on the intent is kept as it is.
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.large_screen))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Compares the exact class, so a subclass of MainActivity skips this whole block.
        if (getClass() == MainActivity.class) {
            // Counts every MainActivity creation, including recreation from saved state, because
            // savedInstanceState isn't checked here.
            int numberOfAppStarts = AppSettings.incrementAppStartCount(this);
            switch (numberOfAppStarts) {
                case 1:
                    // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent
                    // of this kind. The event fires three days later (3 × 86,400,000 = 259,200,000
                    // ms), and 30000L is passed as the last scheduling argument.
                    PendingIntent pendingIntent = JobService.IntentBuilder.newAnalyticsEventSender(this, GoogleAnalytics.Action.USER_KEPT_APP_FOR_3PLUS_DAYS).buildPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
                    CommandReceiver.scheduleCommand(this, pendingIntent, UUID.randomUUID(), System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 3, 30000L);
                    break;
                case 3:
                    // The third start sends its event right away rather than through JobService.
                    GoogleAnalytics.Action.USER_OPENS_APP_AT_3RD_TIME.sendEvent(this);
                    break;

                default:
                    break;
            }

            // From the second start on, the same three-day event is sent whenever the install is
            // more than three days old. For example, an install four days old sends it on start 5
            // and again on each later start.
            if (numberOfAppStarts > 1) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0);
                    if (System.currentTimeMillis() - packageInfo.firstInstallTime > AlarmManager.INTERVAL_DAY * 3)
                        JobService.IntentBuilder.newAnalyticsEventSender(this, GoogleAnalytics.Action.USER_KEPT_APP_FOR_3PLUS_DAYS).start();
                } catch (Throwable t) {
                    // Any failure, such as the package lookup, is logged and swallowed, so
                    // onCreate goes on.
                    go.e(t);
                }
            }

            /*
             * Always resume last play (if any).
             */
            RadioChannelPlayerService.IntentBuilder.newLastPlayResumer(this).start();

            // Two phone permissions are requested. No explaining text is given, nothing extra
            // happens on approval, and a denial doesn't finish the activity.
            setPermissionsHandler(new PermissionsHandler() {
                @Override
                public String[] getPermissions() {
                    return new String[]{
                            "android.permission.READ_PHONE_STATE"
                            , "android.permission.PROCESS_OUTGOING_CALLS"};
                }

                @Override
                public void onPermissionsApproved() {
                }

                @Override
                public CharSequence getPermissionsDetailsMessage() {
                    return null;
                }

                @Override
                public CharSequence getUserDenialExplainingMessage() {
                    return null;
                }

                @Override
                public boolean shouldFinishWhenRequestingPermissionsNotApproved() {
                    return false;
                }
            });

            // Example: a last sync 20 minutes ago skips the refresh; 31 minutes ago starts the ad
            // settings updater.
            if (System.currentTimeMillis() - AppSettings.Ads.getLastServerSynced(this) >= AlarmManager.INTERVAL_HALF_HOUR) {
                JobService.IntentBuilder.newAdSettingsUpdater(this).start();
            }
        }

        // Checked only on a fresh create, not when state is restored, so rotation doesn't ask
        // again.
        if (savedInstanceState == null) {
            checkToUpdateAdConsentStatuses();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when no fragment at any depth handled the press.
        if (!checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager()))
            super.onBackPressed();
    }

    /**
     * Subclasses override this method to setup common option menu. Menu items which are
     * common across Activities can be located here.
     *
     * @param menu your menu.
     */
    @CallSuper
    protected void setupCommonOptionMenu(@NonNull Menu menu) {
    }

    /**
     * Subclasses can override this method to handle clicks on menu items which are common
     * across Activities.
     *
     * @param menuItem the menu item ID.
     * @return {@code true} if this method handled item click.
     */
    @CallSuper
    protected boolean handleCommonMenuItemClicks(int menuItem) {
        // By default no common item is handled.
        return false;
    }

    /**
     * Walks the fragment tree depth first and returns true if any Fad7 at any depth handled the
     * press.
     */
    protected boolean checkIfSubFragmentsHandledBackPressEvent(@Nullable FragmentManager fragmentManager) {
        boolean result = false;

        // A null manager or a null fragment list gives false.
        @SuppressLint("RestrictedApi") List<Fragment> fragments = fragmentManager != null ? fragmentManager.getFragments() : null;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // There is no early exit: every Fad7 gets onBackPressed even after another one has
                // returned true.
                if (fragment instanceof Fad7) {
                    if (((Fad7) fragment).onBackPressed())
                        result = true;
                }
                FragmentManager childFragmentManager;
                try {
                    // If the child manager can't be read, the error is logged and that fragment's
                    // children are skipped. Its own result is kept.
                    childFragmentManager = fragment.getChildFragmentManager();
                } catch (Throwable t) {
                    go.e(t);
                    continue;
                }
                boolean tmp = checkIfSubFragmentsHandledBackPressEvent(childFragmentManager);
                // A true from the parent level is never overwritten by a false from a child.
                if (!result)
                    result = tmp;
            }//for (Fragment fragment : fragments)
        }//if (fragments != null)

        return result;
    }//checkIfSubFragmentsHandledBackPressEvent()

    private final void checkToUpdateAdConsentStatuses() {
        // Consent is checked only from MainActivity, and only when the consent form is enabled.
        if (Ads.isUserConsentFormEnabled(this) && getClass() == MainActivity.class)
            updateAdConsentStatusesForAdMob();
    }

    private final void updateAdConsentStatusesForAdMob() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Test devices are registered before the request, so they apply to this update.
        for (String testDeviceId : AdMob.TEST_DEVICE_IDS)
            consentInformation.addTestDevice(testDeviceId);
        // A single publisher ID is sent.
        String[] publisherIds = {app.ads.AdMob.getPublisherId(this)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentInfoUpdated() -> " + consentStatus);
                // Known statuses are stored. UNKNOWN opens the consent form, which stores the
                // user's answer later.
                switch (consentStatus) {
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
                        break;
                    case UNKNOWN:
                        collectUserAdConsentForAdMob();
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failure is only logged; the stored consent status stays as it was.
                Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onFailedToUpdateConsentInfo() -> " + errorDescription);
            }
        });
    }

    /**
     * Entry point for subclasses. It has the same enabled check but, unlike the startup path, no
     * MainActivity restriction.
     */
    protected final void collectUserAdConsent() {
        if (Ads.isUserConsentFormEnabled(this)) {
            collectUserAdConsentForAdMob();
        }
    }

    private final void collectUserAdConsentForAdMob() {
        URL privacyPolicyUrl;
        try {
            // The server's privacy-policy address is turned into a string and parsed again. If it
            // is malformed, the error is logged and no form is shown.
            privacyPolicyUrl = new URL(RadioWebService.ServerFactory.getServer(this).getUrlOfPrivacyPolicies(this).toString());
        } catch (MalformedURLException e) {
            Log.e(BuildConfig.TAG, e.getMessage(), e);
            return;
        }
        // The listener needs the form in order to show it, but the form exists only once build()
        // returns, so it is passed through a holder.
        final AtomicReference<ConsentForm> form = new AtomicReference<>();
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyPolicyUrl);
        form.set(builder.withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentFormLoaded()");
                        // If the activity is finishing, the loaded form is never shown and no
                        // status is stored.
                        if (!isFinishing()) {
                            form.get().show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // The user's choice is stored; userPrefersAdFree is not used.
                        AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.e(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentFormError() -> " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build());

        // form.set ran first, so the load callback's form.get() finds the built form; loading then
        // triggers the show above.
        form.get().load();
    }
}
