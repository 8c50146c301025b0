/*
 * Wraps a BaseUpgrade step and uses its database and upgrade() directly.
 */
package com.norrovan.csp.customer.logical;

import android.database.SQLException;

/**
 * Runs one schema upgrade step inside a transaction on the step's database, so a step applies
 * fully or not at all.
 */
public class Upgrade {
	private final BaseUpgrade step;

	public Upgrade(BaseUpgrade step) {
		this.step = step;
	}

	public void run() {
		step.database.beginTransaction();
		try {
			step.upgrade();
			step.database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			step.database.endTransaction();
		}
	}
}
