/*
 * Maps identity states to integer codes and back to names; declaration order differs from code
 * order, with Disabled at 0.
 */
package com.valmeto.identity.common;

public enum IdentityState
{
	Enabled(1),
	Disabled(0),
	Deleted(2),
	Provisioned(3),
	Locked(4);

	private final int state;

	IdentityState(int state)
	{
		this.state = state;
	}
	
	public int value()
	{
		return state;
	}
	
	/**
	 * Returns null for an unmatched code such as 5.
	 */
	public static String getName(final int state)
	{
		for (IdentityState enumItem : IdentityState.values())
		{
			if (enumItem.state == state)
			{	return enumItem.name();	}
		}
		return null;
	}
}
