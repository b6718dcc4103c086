/*
 * Decides which build flavor the app is, and picks the base URL and app name from that. Both
 * checks compare the literal "famous" against an enum id. With the ids as written, isFamous
 * returns true and isFamousMobiversal false, so both getters return their FAMOUS values.
 */
package com.selvanor.app.util;

public final class Target
{
	private Target()
	{
	}

	/**
	 * Private, so flavors are visible only through the static checks.
	 */
	private enum Flavor
	{
		FAMOUS("famous"),
		FAMOUS_MOBIVERSAL("famousmobiversal");

		private String	id;

		Flavor(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	public static boolean isFamous()
	{
		return "famous".equals(Flavor.FAMOUS.getId());
	}

	public static boolean isFamousMobiversal()
	{
		return "famous".equals(Flavor.FAMOUS_MOBIVERSAL.getId());
	}

	public static String getBaseURL()
	{
		String BASE_URL_FAMOUS = "http://api.example:2781";
		String BASE_URL_FAMOUS_MOBIVERSAL = "http://api.example:2781";
		
		if (isFamous())
			return BASE_URL_FAMOUS;
		else if (isFamousMobiversal())
			return BASE_URL_FAMOUS_MOBIVERSAL;

		// Fallback when neither check matches, mirroring the FAMOUS branch.
		return BASE_URL_FAMOUS;
	}

	public static String getAppName()
	{
		if (isFamous())
			return "FAMOUS";
		else if (isFamousMobiversal())
			return "FAMOUS_MOBIVERSAL";

		return "FAMOUS";
	}

}
