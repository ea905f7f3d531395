/*
 * A value that pairs a primary string with an optional map of string extras, where equality and
 * hashing cover both fields. The fields are final, but the extras map is held exactly as passed
 * in.
 */
package com.cydero.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public class Placement {
    /**
     * A shared instance with no extras.
     */
    public static final Placement EMPTY = new Placement("");

    @NonNull
    private final String primary;
    @Nullable
    private final Map<String, String> extras;

    /**
     * Same as passing null extras.
     */
    public Placement(String primary) {
        this(primary, null);
    }

    public Placement(@NonNull String primary, @Nullable Map<String, String> extras) {
        this.primary = primary;
        this.extras = extras;
    }

    @NonNull
    public String getPrimary() {
        return primary;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Placement placement = (Placement) o;

        if (!primary.equals(placement.primary)) return false;
        // Null extras equal only null extras. Otherwise the two maps are compared with Map.equals.
        return extras != null ? extras.equals(placement.extras) : placement.extras == null;

    }

    @Override
    public int hashCode() {
        int result = primary.hashCode();
        // The usual 31-multiplier combination, where null extras add 0, which keeps it consistent
        // with equals.
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }
}
