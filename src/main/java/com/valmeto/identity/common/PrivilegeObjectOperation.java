/*
 * Codes object operations as integers 0 to 5 in declaration order; there is no lookup from a code
 * back to a constant.
 */
package com.valmeto.identity.common;

public enum PrivilegeObjectOperation
{
	Create(0),
	View(1),
	Update(2),
	Delete(3),
	Run(4),
	ChangePermission(5);
	
	private final int operation;
	
	PrivilegeObjectOperation(int op)
	{
		this.operation = op;
	}
	
	public int value()
	{
		return operation;
	}

}
