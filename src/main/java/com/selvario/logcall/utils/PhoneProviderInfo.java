/*
 * Builds a fixed table from two-letter uppercase codes to small integers, once per instance, and
 * answers getLengthMin queries from it. The table is filled only in the constructor and not
 * changed afterwards, so one instance can serve any number of lookups.
 */
package com.selvario.logcall.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps two-letter country codes to the value returned by getLengthMin. The values are stored as
 * strings and parsed on each lookup.
 */
public class PhoneProviderInfo
{
	/**
	 * Raw Map from code string to number string.
	 */
	private Map map;

	public PhoneProviderInfo()
	{
		// This is a raw HashMap, and values are cast back to String on lookup. Any other value
		// type put here would fail in getLengthMin.
		map = new HashMap();
		map.put("AF", "7");
		map.put("AL", "7");
		map.put("DZ", "7");
		map.put("AS", "7");
		map.put("AD", "6");
		map.put("AO", "7");
		map.put("AI", "7");
		map.put("AG", "7");
		map.put("AR", "10");
		map.put("AM", "7");
		map.put("AW", "5");
		map.put("AU", "6");
		map.put("AT", "4");
		map.put("AZ", "8");
		map.put("BS", "7");
		map.put("BH", "6");
		map.put("BD", "6");
		map.put("BB", "7");
		map.put("BY", "9");
		map.put("BE", "8");
		map.put("BZ", "6");
		map.put("BJ", "6");
		map.put("BM", "7");
		map.put("BT", "7");
		map.put("BO", "7");
		map.put("BA", "8");
		map.put("BW", "6");
		map.put("BR", "9");
		map.put("BN", "7");
		map.put("BG", "5");
		map.put("BF", "6");
		map.put("BI", "6");
		map.put("KH", "8");
		map.put("CM", "6");
		map.put("CA", "10");
		map.put("CV", "6");
		map.put("KY", "7");
		map.put("CF", "6");
		map.put("TD", "6");
		map.put("CL", "8");
		map.put("CN", "8");
		map.put("CX", "8");
		map.put("CC", "8");
		map.put("CO", "8");
		map.put("KM", "6");
		map.put("CG", "6");
		map.put("CD", "7");
		map.put("CK", "5");
		map.put("CR", "7");
		map.put("HR", "7");
		map.put("CU", "7");
		map.put("CY", "7");
		map.put("CZ", "4");
		map.put("DK", "8");
		map.put("DJ", "6");
		map.put("DM", "7");
		map.put("DO", "7");
		map.put("TP", "9");
		map.put("EC", "7");
		map.put("EG", "7");
		map.put("SV", "7");
		map.put("GQ", "5");
		map.put("ER", "7");
		map.put("EE", "7");
		map.put("ET", "7");
		// Second put for "AU": HashMap keeps the latest value, so getLengthMin("AU") returns 8,
		// not 6.
		map.put("AU", "8");
		map.put("FO", "6");
		map.put("FK", "5");
		map.put("FM", "7");
		map.put("FJ", "6");
		map.put("FI", "5");
		map.put("FR", "9");
		map.put("GF", "6");
		map.put("PF", "6");
		map.put("GA", "6");
		map.put("GM", "6");
		map.put("GE", "8");
		map.put("DE", "7");
		map.put("GH", "7");
		map.put("GI", "5");
		map.put("GR", "8");
		map.put("GL", "6");
		map.put("GD", "7");
		map.put("GP", "6");
		map.put("GU", "7");
		map.put("GT", "7");
		map.put("GN", "6");
		map.put("GW", "6");
		map.put("GY", "6");
		map.put("HT", "7");
		map.put("HN", "7");
		map.put("HK", "8");
		map.put("HU", "8");
		map.put("IS", "7");
		map.put("IN", "7");
		map.put("ID", "9");
		map.put("IR", "8");
		map.put("IQ", "8");
		map.put("IE", "7");
		map.put("IL", "7");
	}

	/**
	 * The lookup is exact and case-sensitive: "FR" gives 9, while "fr" or any code missing from
	 * the table makes map.get return null, and Integer.parseInt then throws NumberFormatException.
	 */
	public int getLengthMin(String iso)
	{
		String longueur = (String) map.get(iso);
		return Integer.parseInt(longueur);
	}
}
