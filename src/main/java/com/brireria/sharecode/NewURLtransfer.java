/*
 * Converts non-negative longs to and from strings in a base equal to the table length, least
 * significant digit first. Zero encodes as the table's first character, and decode weights the
 * character at index i by base to the power i.
 */
package com.brireria.sharecode;

public class NewURLtransfer {
	private final static String sbTable = "GY4LIW7NAX6BFPM5HQSUJ9KV";
	private final static int bts = sbTable.length();

	// least significant digit first
	public static String encode(Long enIn) {
		StringBuilder sb = new StringBuilder("");
		if (enIn != 0) {
			Long cur = enIn;
			while (cur > 0) {
				sb.append(sbTable.charAt((int) (cur % bts)));
				cur /= bts;
			}
			return sb.toString();
		}
		return String.valueOf(sbTable.charAt(0));
	}

	public static Long decode(String deIn) {

		long ret = 0l;
		for (int i = 0; i < deIn.length(); i++) {
			ret += ((long) sbTable.indexOf(deIn.charAt(i)) * ((long) Math
					.pow(bts, i)));

		}
		return ret;
	}

}
