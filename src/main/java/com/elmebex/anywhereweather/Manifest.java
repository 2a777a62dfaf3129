/*
 * Declares the app's C2D_MESSAGE permission name as a constant string.
 */
package com.elmebex.anywhereweather;

public final class Manifest {
	   public static final class permission {
	       public static final String C2D_MESSAGE = "com.elmebex.anywhereweather.permission.C2D_MESSAGE";
	   }
	}
