/*
 * Receives the give request's result: an error or the new total.
 */
package com.renlania;

public interface GiveMoneyListener {

	void giveMoneyFailed(String error);

	void giveMoneySuccess(long totalMoney);
}
