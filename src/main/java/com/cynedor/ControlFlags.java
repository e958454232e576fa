package com.cynedor;

/**
 * A switch that is always off.
 */
class ControlFlags {

	/**
	 * This is a compile-time constant false, so code guarded by it never runs.
	 */
	static final boolean alternate = false;
}
