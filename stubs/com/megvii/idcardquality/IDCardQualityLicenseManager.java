// Stand-in for the Megvii ID-card quality SDK com.megvii.idcardquality.IDCardQualityLicenseManager: holds no licence, ever.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    private final Context context;

    public IDCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    /** The licence server refuses every request, so no licence is ever cached: always 0. */
    @Override
    public long checkCachedLicense() {
        return 0;
    }

    @Override
    public String getContext(String uuid) {
        return context.getPackageName() + ":" + uuid;
    }
}
