/*
 * Assigns each privilege category an integer code, with gaps from 14 to 49 and from 53 to 1999 and
 * Internal at 2000; unlike its sibling enums it has no lookup from code to name.
 */
package com.valmeto.identity.common;

public enum PrivilegeCategory
{
	DI(0),
	Admin(1),
	Site(2),
	ApplicationIntegration(3),
	APIManagement(4),
	IntegrationHub(5),
	OperationalInsights(6),
	B2BGateway(7),
	DQ(8),
	Ingestion(9),
	Monitor(10),
	Reference360(11),
	Profile(12),
	B2BPartnersPortal(13),

	MDMConfigUI(50),
	MDMMonitor(51),
	MDMBusinessApp(52),

	Internal(2000);

	private final int cat;

	PrivilegeCategory(int cat)
	{
		this.cat = cat;
	}
	
	public int value()
	{
		return cat;
	}
}
