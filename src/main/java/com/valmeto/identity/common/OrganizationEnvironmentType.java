/*
 * Codes organization environments as bytes from 0 to 3 and maps a byte back to its constant name.
 */
package com.valmeto.identity.common;

public enum OrganizationEnvironmentType
{
	Production((byte)0),
	QA((byte)1),
	Dev((byte)2),
	Sandbox((byte)3);

	private final byte type;

	OrganizationEnvironmentType(byte type)
	{
		this.type = type;
	}
	
	public byte value()
	{
		return type;
	}
	
	/**
	 * This takes a byte, so an int argument needs a cast; codes outside 0 to 3 give null.
	 */
	public static String getName(final byte type)
	{
		for (OrganizationEnvironmentType enumItem : OrganizationEnvironmentType.values())
		{
			if (enumItem.type == type)
			{    return enumItem.name();    }
		}
		return null;
	}
}
