/*
 * Codes token purposes as integers from 1 to 7 and maps a code back to its constant name.
 */
package com.valmeto.identity.common;

public enum TokenType
{
	USER_ACTIVATION(1),
	FORGET_PASSWORD(2),
	RESET_PASSWORD(3),
	AGENT_INSTALL(4),
	CREATE_AGENT(5),
	USER_VERIFICATION(6),
	SF_USER_ACTIVATION(7);
	
	private final int type;
	
	TokenType(int type)
	{
		this.type = type;
	}
	
	public int value()
	{
		return type;
	}

	/**
	 * Because codes start at 1, getName(0) and any code above 7 return null.
	 */
	public static String getName(final int type)
	{
		for (TokenType enumItem : TokenType.values())
		{
			if (enumItem.type == type)	{return enumItem.name();}
		}
		return null;
	}
}
