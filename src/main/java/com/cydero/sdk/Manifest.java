/*
 * Holds one permission-name string constant, exposed as Manifest.permission.C2D_MESSAGE.
 */
package com.cydero.sdk;

public final class Manifest {
	public static final class permission {
        public static final String C2D_MESSAGE = "com.aqupepgames.projectpepe.permission.C2D_MESSAGE";
    }
}
