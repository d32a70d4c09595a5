/*
 * Groups the Android runtime permissions that one feature asks for together into string arrays, so
 * a caller can pass whole groups to a permission request; the private constructor keeps the class
 * from being instantiated.
 */
package tech.belnevex.core.permission;

import android.Manifest;

/**
 * Runtime permission groups, each the permissions one feature asks for together.
 */
public final class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Permission() {
    }
}
