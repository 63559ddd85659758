package net.obmevia.aws.api.entity;

/**
 * Values sent with every call: sid is the client id (dis= of relay URLs), progKey the program
 * key, the rest describe the device and client.
 */
public class ApiCookies {
	public static String sid;
	public static String progKey;
	public static String macaddr;
	public static String uuid;
	public static String EEE_MANU_Maunfactory;
	public static String EEE_PROD_ProductModal;
	public static String c_ClientType;
	public static String v_ClientVersion;
}
