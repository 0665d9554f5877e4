/*
 * Codes the two privilege kinds as 0 and 1, with no lookup from code to constant.
 */
package com.valmeto.identity.common;

public enum PrivilegeType
{
	General(0),
	Object(1);

	private final int type;

	PrivilegeType(int type)
	{
		this.type = type;
	}

	public int value()
	{
		return type;
	}
}
