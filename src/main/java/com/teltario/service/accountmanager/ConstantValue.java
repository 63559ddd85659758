/*
 * String keys for the content authority, account type and auth-token type.
 */
package com.teltario.service.accountmanager;

public interface ConstantValue {
	String AUTHORITY = "com.brireria.memo";
	String ASUS_SERVICE_ACCOUNT_TYPE = "com.teltario.account.webstorage";
	String TOKEN_TYPE_AWS = "com.teltario.asusservice.aws";
}
