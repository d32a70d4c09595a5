// Stand-in for the Megvii licence manager com.megvii.licensemanager.ILicenseManager: an SDK part whose licence Manager fetches.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** The request body for the licence server, built from the device uuid. */
    String getContext(String uuid);

    /** Milliseconds of licence left, 0 when there is none. */
    long checkCachedLicense();
}
