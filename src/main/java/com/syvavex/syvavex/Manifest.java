package com.syvavex.syvavex;

/**
 * Shadows android.Manifest inside this package, so platform permissions need the fully qualified
 * name.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.aplikasipertanahan.permission.C2D_MESSAGE";
    }
}
