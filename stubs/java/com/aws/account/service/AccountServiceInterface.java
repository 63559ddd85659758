/*
 * Stand-in for the companion account app's interface com.aws.account.service.AccountServiceInterface
 * (not served by any registry); the app only declares fields of this type.
 */
package com.aws.account.service;

public interface AccountServiceInterface {
}
