/*
 * Groups two nested enums that code the kind and the time span of organization aggregates as
 * integers, each with a lookup from code to name.
 */
package com.valmeto.identity.common;

public class OrgAggregateEnum
{
	public static enum AggregateType
	{
		/**
		 * Codes start at 1, so getName(0) finds no constant and returns null.
		 */
		USER_LOGIN_ACTIVITY(1);
		
		private final int value;
	
		AggregateType(int value)
		{
			this.value = value;
		}
		
		public int value()
		{
			return value;
		}
		
		public static String getName(final int value)
		{
			for (AggregateType enumItem : AggregateType.values())
			{
				if (enumItem.value == value)	{return enumItem.name();}
			}
			return null;
		}
	}

	/**
	 * DAILY is 1 and TOTAL is 2, so getName(2) gives TOTAL.
	 */
	public static enum AggregatePeriod
	{
		DAILY(1),
		TOTAL(2);
		
		private final int value;
	
		AggregatePeriod(int value)
		{
			this.value = value;
		}
		
		public int value()
		{
			return value;
		}
		
		public static String getName(final int value)
		{
			for (AggregatePeriod enumItem : AggregatePeriod.values())
			{
				if (enumItem.value == value)    {return enumItem.name();}
			}
			return null;
		}
	}
}
