/*
 * Builds an ApiConfig from newline-separated text, either given directly or read from a file
 * through SimpleAES.decodeFromFile. The class also holds shared folder-id constants and a static
 * ApiConfig map that starts as null.
 */
package net.obmevia.aws.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import net.obmevia.utility.SimpleAES;

public class AreaApiConfig {
	public final static String SAVED_SEARCH_VIRTUAL_FOLDER = "system.searchcriteria.root";
	public final static long SAVED_SEARCH_REAL_FOLDER = -13;
	public final static long FAMILY_FOLDER = -15;
	public final static String APPROXY  = "https://approxy.example/api/";
	public final static String SERVICEPORTAL= "sp.example";
	public static String MEAR_PARENT ="-20";
    public static String PixWe_PARENT = "-24";
    public static String PixWe_Meta_PARENT  = "-24";
	public static String Share_Collection_Parent  = "-23";

	public static Map<String, ApiConfig> apicfgmap = null;

	/**
	 * Reads lines in a fixed order: userid, hashedPwd, token, ServiceGateway, the relay and server
	 * fields, then packageDisplay through pixWeAlbum. Fields whose lines are missing keep their
	 * defaults, and extra lines are ignored. For example, "u\np\nt" sets only userid, hashedPwd
	 * and token. Null input returns null, and an IOException is printed, leaving a partly filled
	 * config.
	 */
	public static ApiConfig getFromString(String ss) {
		ApiConfig apicfg = null;

		if (ss != null) {
			BufferedReader reader = new BufferedReader(new StringReader(ss));
			ApiConfig _apicfg = new ApiConfig();
			apicfg = _apicfg;
			String str = null;
			try {
				if ((str = reader.readLine()) != null) {
					_apicfg.userid = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.hashedPwd = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.token = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.ServiceGateway = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.infoRelay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.webRelay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.rssRelay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.contentRelay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.searchServer = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.mediaRelay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.jobRelay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.packageDisplay = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.capacity = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.expireDate = str;
				}

				if ((str = reader.readLine()) != null) {
					_apicfg.mEarMeta = str;
				}
				
				if ((str = reader.readLine()) != null) {
					_apicfg.mySync = str;
				}
				
				if ((str = reader.readLine()) != null) {
					_apicfg.pixWeAlbum = str;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return apicfg;
	}

	/**
	 * Whatever decodeFromFile returns goes to getFromString, so a null decode result yields a null
	 * config.
	 */
	public static ApiConfig getFromFile(File file) {
		String ss = SimpleAES.decodeFromFile(file);
		ApiConfig apicfg = getFromString(ss);
		return apicfg;
	}

}
