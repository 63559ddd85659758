/*
 * Builds share codes from a file id, area and type with URLtransfer, then packs the area and type
 * into one trailing meta character. Decoding treats a code as old-style when its last character is
 * among the first eight table characters and unpacks that meta value. Any other code, empty or
 * null, goes to NewShortenURL.
 */
package com.brireria.sharecode;

/**
 * Builds and parses share codes made of file id, area id and file type.
 *
 */
public class ShortenURL {

	// old-style share codes end with one of these characters
	private static final String sbTable0_7 = "3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP"
			.substring(0, 8);

	public static String shortenURLenc(String fId, String area, String fType) {
		String sURL = "";
		sURL = URLtransfer.encode(new Long(fId));

		int areaInt = 0;
		int fTypeInt = 0;
		String temp = "";

		// For small areas the meta value is area shifted left by one plus type, e.g. area 3 and
		// type 1 give 7.
		if (Integer.parseInt(area) < 10) {
			areaInt = Integer.valueOf(area) << 1;
			fTypeInt = Integer.valueOf(fType);
			sURL += URLtransfer.encode(new Long("" + (areaInt + fTypeInt)));
		} else {
			int rule = 32;
			areaInt = Integer.valueOf(area);
			fTypeInt = Integer.valueOf(fType);
			temp = URLtransfer.encode(new Long(areaInt));
			sURL += temp;

			// Bit 5 (rule 32) marks the long form, bits 1 to 3 hold the encoded area length, and
			// bit 0 holds the type. For example, a two-character area with type 0 gives 32 + 4 + 0
			// = 36.
			int arealen = temp.length() << 1;
			sURL += URLtransfer
					.encode(new Long("" + (rule + arealen + fTypeInt)));

		}
		return sURL;
	}

	private static boolean isOldSharecode(String sURL) {
		boolean isOldSharecode = true;

		if (sURL == null || sURL.length() == 0)
			return isOldSharecode;

		isOldSharecode = (sbTable0_7.indexOf(sURL.charAt(sURL.length() - 1)) >= 0) ? (sbTable0_7
				.indexOf(sURL.charAt(sURL.length() - 1)) >= 0) : false;

		return isOldSharecode;
	}

	public static Long[] shortenURLdec(String sURL) {
		Long[] rest = null;
		// An empty or missing code goes to NewShortenURL, which gives {0, 0, 0} for it.
		if (sURL != null && sURL.length() > 0 && isOldSharecode(sURL)) {
			rest = new Long[3];
			Long meta = null;

			meta = URLtransfer.decode(sURL.charAt(sURL.length() - 1) + "");
			int type = meta.intValue() & 1; // lowest bit is the file type
			int rule = meta.intValue() >> 5;
			// Tracing meta 36: rule = 36 >> 5 = 1, arealen = (36 >> 1) & 7 = 2, type = 0. The area
			// is then the two characters just before the meta character.
			int arealen = (meta.intValue() >> 1) & 7;

			if (rule == 1) {
				rest[0] = URLtransfer.decode(sURL.substring(0, sURL.length()
						- arealen - 1));
				rest[1] = URLtransfer.decode(sURL.substring(sURL.length()
						- arealen - 1, sURL.length() - 1));
				rest[2] = new Long(type);

			} else {
				// In the short form everything before the last character is the file id, and the
				// last character holds area * 2 + type.
				rest[0] = URLtransfer
						.decode(sURL.substring(0, sURL.length() - 1));
				rest[1] = URLtransfer.decode(sURL.charAt(sURL.length() - 1)
						+ "");

				int area = rest[1].intValue() >> 1;
				type = rest[1].intValue() & 1;
				rest[1] = new Long(area);
				rest[2] = new Long(type);
			}

		} else {
			rest = NewShortenURL.shortenURLdec(sURL);
		}
		return rest;
	}
}
