package com.cynedor;

/**
 * The licence check: this copy holds no licence, so it is restricted.
 */
public class Licensing {

	public static boolean isRestricted() {
		return true;
	}
}
