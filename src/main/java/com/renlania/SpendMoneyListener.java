/*
 * Receives the spend request's result: an error or the remaining total.
 */
package com.renlania;

public interface SpendMoneyListener {

	void spendMoneyFailed(String error);

	void spendMoneySuccess(long totalMoney);
}
