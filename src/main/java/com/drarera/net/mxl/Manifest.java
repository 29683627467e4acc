/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.drarera.net.mxl;

public final class Manifest {
	 public static final class permission {
	 public static final String C2D_MESSAGE="com.drarera.net.mxl.permission.C2D_MESSAGE";
	}
}
