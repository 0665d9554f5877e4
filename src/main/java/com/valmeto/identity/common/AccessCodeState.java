/*
 * Maps access-code states to fixed integer codes and back to constant names by linear search.
 */
package com.valmeto.identity.common;

public enum AccessCodeState
{
	Disabled(0),
	Active(1),
	Deprecated(2);

	private final int state;

	AccessCodeState(int state)
	{
		this.state = state;
	}
	
	public int value()
	{
		return state;
	}
	
	/**
	 * Returns the name of the constant whose code equals state, or null when none matches, e.g. 5.
	 */
	public static String getName(final int state)
	{
		for (AccessCodeState enumItem : AccessCodeState.values())
		{
			if (enumItem.state == state)
			{	return enumItem.name();	}
		}
		return null;
	}
}
