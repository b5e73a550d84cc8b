/*
 * Sets a user's balance to a target value. It takes the current total, then gives or spends the
 * difference, and chains callbacks that all report to the same SetTotalMoneyListener.
 */
package com.renlania;

import android.content.Context;

class TotalMoneyCallback implements GetTotalMoneyListener {

	private final int targetAmount;
	private final Context context;
	private final SetTotalMoneyListener listener;

	TotalMoneyCallback(int targetAmount, Context context, SetTotalMoneyListener listener) {
		this.targetAmount = targetAmount;
		this.context = context;
		this.listener = listener;
	}

	public void getTotalMoneyFailed(String error) {
		this.listener.setTotalMoneyFailed(error);
	}

	public void getTotalMoneySuccessed(String currencyName, long totalMoney) {
		// The long total is narrowed to int, keeping only its low 32 bits, so very large totals
		// compare wrongly.
		int current = (int) totalMoney;
		// For target 100 and current 70, this gives 30. The three checks are exclusive, so exactly
		// one branch runs.
		if (this.targetAmount > current) {
			Hrfuga.giveMoney(this.context, this.targetAmount - current, new GiveMoneyCallback(this, this.listener, currencyName));
		}

		if (current == this.targetAmount) {
			this.listener.setTotalMoneySuccessed(currencyName, totalMoney);
		}

		if (current > this.targetAmount) {
			// For target 100 and current 120, this spends 20.
			Hrfuga.spendMoney(this.context, current - this.targetAmount, new SpendMoneyCallback(this, this.listener, currencyName));
		}

	}
}
