/*
 * Encodes login modes as integers, with None at 0, and turns a code back into its constant name.
 */
package com.valmeto.identity.common;

public enum LoginMode
{
	None(0),
	API(1),
	UI(2);

	private final int value;

	LoginMode(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * An unknown code such as 3 yields null rather than None.
	 */
	public static String getName(final int value)
	{
		for (LoginMode enumItem : LoginMode.values())
		{
			if (enumItem.value == value)	{return enumItem.name();}
		}
		return null;
	}
}
