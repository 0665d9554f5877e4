/*
 * Publishes a single static float version number, initialised to 32 and so stored as 32.0f.
 */
package com.valmeto.identity.common;

public class IDSVersion
{
	public static float CURRENT_VERSION = 32;
}
