/*
 * Holds string constants for the app's own custom permission names, nested under
 * Manifest.permission.
 */
package com.tencent.golearn;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.tencent.golearn.permission.C2D_MESSAGE";

		public static final String MESSAGE="com.tencent.golearn.push.permission.MESSAGE";

		public static final String MIPUSH_RECEIVE="com.tencent.golearn.permission.MIPUSH_RECEIVE";

	}

}
