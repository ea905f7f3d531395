/*
 * toPersistableBundle copies each extra whose type a PersistableBundle can hold, recursing into
 * nested Bundles, and logs and drops the rest. toBundle goes the other way, turning nested
 * PersistableBundles into Bundles. A null input gives an empty bundle either way, never null.
 */
package com.cydero.unity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

/**
 * Converts between Bundle and PersistableBundle, the only extras type a job carries.
 */
public class BundleUtils {
    private static final String TAG = "BundleUtils";

    public static PersistableBundle toPersistableBundle(Bundle bundle) {
        PersistableBundle persistable = new PersistableBundle();
        if (bundle == null) {
            return persistable;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // A null value passes this test and is kept as a null String, so the key survives the
            // conversion.
            if (value == null || value instanceof String) {
                persistable.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                persistable.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                persistable.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                persistable.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                persistable.putDouble(key, (Double) value);
            } else if (value instanceof String[]) {
                persistable.putStringArray(key, (String[]) value);
            } else if (value instanceof int[]) {
                persistable.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                persistable.putLongArray(key, (long[]) value);
            } else if (value instanceof double[]) {
                persistable.putDoubleArray(key, (double[]) value);
            } else if (value instanceof boolean[]) {
                persistable.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof Bundle) {
                // The recursion handles any depth; e.g. a Bundle inside a Bundle becomes a
                // PersistableBundle inside a PersistableBundle.
                persistable.putPersistableBundle(key, toPersistableBundle((Bundle) value));
            } else if (value instanceof PersistableBundle) {
                persistable.putPersistableBundle(key, (PersistableBundle) value);
            } else {
                // Types such as float, Parcelable or ArrayList end up here, and their key is
                // absent from the result.
                Log.w(TAG, "Skipping extra " + key + " of a type a PersistableBundle cannot hold: " + value.getClass().getName());
            }
        }
        return persistable;
    }

    public static Bundle toBundle(PersistableBundle persistable) {
        if (persistable == null) {
            return new Bundle();
        }
        // The copy constructor takes every value, but nested values are still PersistableBundles,
        // so the loop replaces each one with a converted Bundle under the same key.
        Bundle bundle = new Bundle(persistable);
        for (String key : persistable.keySet()) {
            Object value = persistable.get(key);
            if (value instanceof PersistableBundle) {
                bundle.putBundle(key, toBundle((PersistableBundle) value));
            }
        }
        return bundle;
    }
}
