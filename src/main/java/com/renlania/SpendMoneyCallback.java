/*
 * Forwards the result of a spendMoney call to a SetTotalMoneyListener, tagging success with the
 * currency name captured from the earlier total-money lookup.
 */
package com.renlania;

class SpendMoneyCallback implements SpendMoneyListener {

	final TotalMoneyCallback parent;
	private final SetTotalMoneyListener listener;
	private final String currencyName;

	SpendMoneyCallback(TotalMoneyCallback parent, SetTotalMoneyListener listener, String currencyName) {
		this.parent = parent;
		this.listener = listener;
		this.currencyName = currencyName;
	}

	public void spendMoneyFailed(String error) {
		this.listener.setTotalMoneyFailed(error);
	}

	public void spendMoneySuccess(long totalMoney) {
		// Reports the total returned by the spend call as the final balance.
		this.listener.setTotalMoneySuccessed(this.currencyName, totalMoney);
	}
}
