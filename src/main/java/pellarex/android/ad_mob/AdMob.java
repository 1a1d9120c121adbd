package pellarex.android.ad_mob;

public final class AdMob {

    /** Set by the app from its build's debug flag. */
    public static boolean DEBUG = false;
}
