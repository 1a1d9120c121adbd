/*
 * Stand-in for Google's consent SDK (not served here): no server is asked; an update answers with
 * the status held here, UNKNOWN until a test's own call to setConsentStatus() sets it.
 */
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private final List<String> testDevices = new ArrayList<>();
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(status);
    }
}
