/*
 * Codes user types as 0, 1 and 2, and gives each a second name through a static alias.
 */
package com.valmeto.identity.common;

public enum UserType
{
	Zero(0),
	One(1),
	Two(2);

	private final int type;

	UserType(int type)
	{
		this.type = type;
	}
	
	public int value()
	{
		return type;
	}
	
	/**
	 * These are aliases, not new constants: SFManaged == Zero, and values() still returns only
	 * Zero, One and Two.
	 */
	public static final UserType SFManaged = Zero;
	public static final UserType SFNormal  = One;
	public static final UserType SFSandbox = Two;
}
