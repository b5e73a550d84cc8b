/*
 * Forwards the result of a giveMoney call to a SetTotalMoneyListener, tagging success with the
 * currency name captured from the earlier total-money lookup.
 */
package com.renlania;

class GiveMoneyCallback implements GiveMoneyListener {

	final TotalMoneyCallback parent;
	private final SetTotalMoneyListener listener;
	private final String currencyName;

	GiveMoneyCallback(TotalMoneyCallback parent, SetTotalMoneyListener listener, String currencyName) {
		this.parent = parent;
		this.listener = listener;
		this.currencyName = currencyName;
	}

	public void giveMoneyFailed(String error) {
		this.listener.setTotalMoneyFailed(error);
	}

	public void giveMoneySuccess(long totalMoney) {
		// Reports the new total from the give call, not the total read before it.
		this.listener.setTotalMoneySuccessed(this.currencyName, totalMoney);
	}
}
