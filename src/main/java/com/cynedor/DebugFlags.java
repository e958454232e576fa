package com.cynedor;

/**
 * ReportImporter's switch that is always off, as ControlFlags.alternate.
 */
class DebugFlags {

	/**
	 * This is false as long as ControlFlags.alternate is.
	 */
	static final boolean debug = ControlFlags.alternate;
}
