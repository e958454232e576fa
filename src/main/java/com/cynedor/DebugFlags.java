package com.cynedor;

/**
 * The obfuscator's constant flag of ReportImporter; it is never set.
 */
class DebugFlags {

	static final boolean debug = ControlFlags.alternate;
}
