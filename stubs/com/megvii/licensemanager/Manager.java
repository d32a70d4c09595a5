// Stand-in for the Megvii licence manager com.megvii.licensemanager.Manager: the licence server here always refuses.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager {
    private final List<ILicenseManager> licenseManagers = new ArrayList<>();

    /** useIpv6 picks the licence server's address; no server is asked here. */
    public Manager(Context context, boolean useIpv6) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        if (licenseManager != null) {
            licenseManagers.add(licenseManager);
        }
    }

    /**
     * Asks the licence server for each registered manager. The server refuses every request, so
     * no licence is stored and each manager's remaining time is reported as it stands (0).
     */
    public Map<String, Long> takeLicenseFromNetwork(String requestContext) {
        Map<String, Long> result = new HashMap<>();
        for (ILicenseManager licenseManager : licenseManagers) {
            result.put(licenseManager.getClass().getName(), licenseManager.checkCachedLicense());
        }
        return result;
    }
}
