/*
 * Pairs each authenticator kind with an integer code, and resolves a code or a case-insensitive
 * name back to a constant, returning null when nothing matches.
 */
package com.valmeto.identity.common;

public enum Authenticator
{
	Native(0),
	SAML(1),
	Salesforce(2),
	Azure(3),
	/**
	 * Codes 1000 and up sit apart from the low codes, so getName(1000) yields SFOAuth.
	 */
	SFOAuth(1000),
	SFOAuthSandbox(1001);

	private final int value;

	Authenticator(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	public static String getName(final int value)
	{
		for (Authenticator enumItem : Authenticator.values())
		{
			if (enumItem.value == value)
			{	return enumItem.name();	}
		}
		return null;
	}
	
	/**
	 * Matches ignoring case, so "saml" gives SAML; a null argument gives null because
	 * equalsIgnoreCase returns false for null.
	 */
	public static Authenticator fromString(String authStr)
	{
		for (Authenticator enumItem : Authenticator.values())
		{
			if (enumItem.name().equalsIgnoreCase(authStr))
				return enumItem;
		}
		return null;
	}
	
	/**
	 * This is an alias, not a separate constant: Internal == SFOAuth, and values() does not list
	 * it.
	 */
	public static final Authenticator Internal = SFOAuth;
}
