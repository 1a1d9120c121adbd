package dik.arch;

public final class Da {

    /** Set by the app from its build's debug flag. */
    public static boolean DEBUG = false;
}
