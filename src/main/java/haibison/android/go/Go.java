package haibison.android.go;

import android.util.Log;

/**
 * Writes log lines under one tag, each message led by a sub-tag.
 */
public class Go {

    private final String tag;
    private final String subTag;

    public Go(String tag, String subTag) {
        this.tag = tag;
        this.subTag = subTag;
    }

    public void e(Throwable t) {
        Log.e(tag, subTag + " " + t, t);
    }

    public void i(String msg) {
        Log.i(tag, subTag + " " + msg);
    }
}
