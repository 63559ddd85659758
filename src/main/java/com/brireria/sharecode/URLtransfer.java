package com.brireria.sharecode;

/**
 * Number to code in base sbTable.length(), most significant digit first.
 */
public class URLtransfer {
	final static String sbTable = "3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP";
	private final static int bts = sbTable.length();

	// taken a number, return its code string (most significant digit first)
	public static String encode(Long enIn) {
		// Zero and negative input give an empty string.
		String ret = "";
		Long cur = enIn;
		while (cur > 0) {
			ret = sbTable.charAt((int) (cur % bts)) + ret;
			cur /= bts;
		}
		return ret;
	}

	// taken a code string, return its numeric value
	public static Long decode(String deIn) {

		// The rightmost character has weight bts^0.
		long ret = 0l;
		for (int i = deIn.length(), j = 0; i > 0; i--, j++) {
			// Past the eighth position from the right, the weight is taken as bts^7 * bts^(j-7),
			// the same value as bts^j.
			if (j > 7) {
				ret += ((long) sbTable.indexOf(deIn.charAt(i - 1)) * ((long) Math
						.pow(bts, 7) * (long) Math.pow(bts, j - 7)));
			} else {
				ret += ((long) sbTable.indexOf(deIn.charAt(i - 1)) * ((long) Math
						.pow(bts, j)));
			}

		}
		return ret;
	}
}
