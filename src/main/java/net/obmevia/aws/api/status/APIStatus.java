/*
 * Integer result codes for API calls: success, login failure, unknown error, connection failure.
 */
package net.obmevia.aws.api.status;

public class APIStatus {
	public static int SUCCESS = 0;
	public static int LOGIN_FAIL = 2;
	public static int UNKNOW_ERR = -999;
	public static int CONNECTION_FAIL = -9999;
}
