package com.brireria.sharecode;

/**
 * Builds and parses share codes made of file id, area id and file type.
 *
 */
public class NewShortenURL {

	// taken fileid, areaid, filetype, output a short URL
	public static String shortenURLenc(long fId, long area, long fType) {

		// Layout is [type][area length][area digits][file id digits], each in NewURLtransfer's
		// base (the table length), least significant digit first. The decoder reads the area
		// length from one character, so the encoded area must be shorter than the base.
		String s = NewURLtransfer.encode(fType); // [type meta data]

		String encodedArea = NewURLtransfer.encode(area);
		// [areaid lenth meta data] - [areaid meta data]
		s += NewURLtransfer.encode((long) encodedArea.length());
		s += encodedArea; // [areaid meta data]

		s += NewURLtransfer.encode(fId); // [fileid meta data]
		return s;
	}

	/**
	 * Returns {fileId, area, type}, not argument order. Input under 3 characters or an area length
	 * that overruns the code gives {0, 0, 0}.
	 */
	public static Long[] shortenURLdec(String sURL) {
		Long[] rest = { 0l, 0l, 0l };

		if (sURL == null || sURL.length() < 3)
			return rest;

		// Upper-casing lets lower-case codes decode the same.
		sURL = sURL.toUpperCase();
		long type = NewURLtransfer.decode(String.valueOf(sURL.charAt(0)));

		int arealen = (int) NewURLtransfer.decode(String.valueOf(sURL.charAt(1)))
				.longValue();
		int arealen_index = 2 + arealen;
		if (sURL.length() < arealen_index) {
			// areaid len not fixed with the remained sharecode
			return rest;
		}

		try {
			long area = NewURLtransfer.decode(sURL.substring(2, arealen_index));
			// If the code ends right after the area digits, the empty file id part decodes to 0.
			long fileid = NewURLtransfer.decode(sURL.substring(arealen_index));
			rest[0] = new Long(fileid);
			rest[1] = new Long(area);
			rest[2] = new Long(type);
		} catch (Exception e) {
		}

		return rest;
	}
}
