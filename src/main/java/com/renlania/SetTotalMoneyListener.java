/*
 * Receives setTotalMoney's result: an error, or currency and resulting total.
 */
package com.renlania;

public interface SetTotalMoneyListener {

	void setTotalMoneyFailed(String error);

	void setTotalMoneySuccessed(String currencyName, long totalMoney);
}
