/*
 * Receives the total query's result: an error, or currency and total.
 */
package com.renlania;

public interface GetTotalMoneyListener {

	void getTotalMoneyFailed(String error);

	void getTotalMoneySuccessed(String currencyName, long totalMoney);
}
