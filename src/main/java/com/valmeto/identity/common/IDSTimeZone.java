/*
 * Holds a fixed list of time-zone ID strings and a simple bean pairing one ID with a display name.
 * The list mixes region-style IDs such as Europe/London with short IDs such as HST, IST and JST.
 * The bean and the list are independent: nothing here ties a stored id to an entry in IDs.
 */
package com.valmeto.identity.common;

public final class IDSTimeZone
{
	/**
	 * Callers see the entries in this order when iterating; it is not alphabetical, e.g. GMT comes
	 * after Africa/Casablanca and before Europe/London. No ID appears twice.
	 */
	public final static String [] IDs = new String[]
	{
		"Pacific/Apia",
		"Pacific/Tahiti",
		"HST",
		"Pacific/Gambier",
		"AST",
		
	    "America/Vancouver",
	    "America/Tijuana",
		"America/Los_Angeles",
		"America/Phoenix",
		"America/Dawson_Creek",
		"America/Denver",
		"America/El_Salvador",
		"America/Costa_Rica",
		"America/Mexico_City",
		"America/Chicago",
		"America/Jamaica",
		"America/Panama",
	    "America/Montreal",
		"America/Havana",
	    "America/New_York",
		"America/Barbados",
		"America/Bogota",
		"America/Caracas",
		"America/Dominica",
		"America/Guadeloupe",
		"America/La_Paz",
		"America/Puerto_Rico",
		"Brazil/Acre",
		"Brazil/DeNoronha",
		"Brazil/East",
		"Brazil/West",
	    "America/Halifax",
		"CNT",
		"America/Buenos_Aires",
		"Atlantic/South_Georgia",
		"Atlantic/Cape_Verde",
		"Africa/Casablanca",
        "GMT",
	    "Europe/London",
	    "Europe/Vienna",
	    "Europe/Brussels",
	    "Europe/Zurich",
	    "Europe/Prague",
	    "Europe/Berlin",
	    "Europe/Copenhagen",
	    "Europe/Madrid",
	    "Europe/Budapest",
	    "Europe/Rome",
	    "Europe/Luxembourg",
	    "Europe/Amsterdam",
	    "Europe/Warsaw",
	    "Europe/Stockholm",
	    "Europe/Belgrade",
	    "Europe/Paris",
	    "Africa/Johannesburg",
	    "Africa/Cairo",
	    "Europe/Athens",
	    "Asia/Jerusalem",
	    "Europe/Bucharest",
	    "Europe/Istanbul",
	    "Asia/Bahrain",
		"Africa/Nairobi",
		"Asia/Kuwait",
		"Asia/Qatar",
		"Asia/Riyadh",
	    "Asia/Baghdad",
	    "Europe/Moscow",
	    "Asia/Dubai",
	    "Indian/Mauritius",
	    "Asia/Muscat",
	    "Asia/Karachi",
	    "IST",
	    "Asia/Katmandu",
		"BST",
		"Asia/Rangoon",
		"VST",
	    "Australia/Perth",
	    "Asia/Hong_Kong",
	    "Asia/Kuala_Lumpur",
	    "Asia/Singapore",
		"CTT",
		"Asia/Seoul",
	    "JST",
		"ACT",
		"AET",
	    "Australia/Lord_Howe",
	    "Asia/Magadan",
	    "Pacific/Auckland",
	    "Pacific/Norfolk",
	    "Pacific/Fiji",
		"Pacific/Chatham",
	    "Pacific/Enderbury",
	    "Pacific/Kiritimati"
		};

	/**
	 * Neither field is checked against IDs, so any string, including null, can be stored.
	 */
	private String id;
	private String displayName;

	/**
	 * The no-arg constructor and the setters let the class act as a mutable bean; both fields stay
	 * null until set.
	 */
	public IDSTimeZone()
	{}
	public IDSTimeZone(String id, String displayName)
	{
		this.id = id;
		this.displayName = displayName;
	}

	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getDisplayName() 
	{
		return displayName;
	}
	public void setDisplayName(String displayName) 
	{
		this.displayName = displayName;
	}
}
