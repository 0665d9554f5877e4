/*
 * Names the supported field delimiters by keyword rather than by separator character, and looks
 * them up ignoring case.
 */
package com.valmeto.identity.common;

public enum Delimiter
{

	COMMA("COMMA") ,
	PIPE("PIPE") ,
	SEMICOLON("SEMICOLON") ;
	
	private String delimiterString;
	
	private Delimiter(String str)
	{
		delimiterString = str;
	}
	
	public String getDelimiterString()
	{
		return delimiterString;
	}
	
	/**
	 * Returns null for unknown keywords or null input; "pipe" gives PIPE.
	 */
	public static Delimiter getDelimiter(String str)
	{
		for(Delimiter d : Delimiter.values())
		{
			if(d.getDelimiterString().equalsIgnoreCase(str))
				return d;
		}
		return null;
	}
}
