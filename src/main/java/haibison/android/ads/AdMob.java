package haibison.android.ads;

public final class AdMob {

    /**
     * Hashed ids of the devices that get test ads and consent answers. Placeholder: to be
     * replaced with the owner's own test devices.
     */
    public static final String[] TEST_DEVICE_IDS = {"TEST_DEVICE_ID_PLACEHOLDER"};
}
