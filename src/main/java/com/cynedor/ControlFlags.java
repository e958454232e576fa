package com.cynedor;

/**
 * The obfuscator's constant flag; it is never set.
 */
class ControlFlags {

	static final boolean alternate = false;
}
