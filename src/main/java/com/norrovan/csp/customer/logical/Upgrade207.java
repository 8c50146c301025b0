/*
 * Every column is added to both record tables, WorkRecord and OriginWorkRecord, and then the
 * metadata cache is cleared.
 */
package com.norrovan.csp.customer.logical;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 2.0.7: work records carry the deal progress (type, deal/offer/receive price, visit end). The
 * columns are added to the record tables and the metadata is fetched again for the new fields.
 */
public class Upgrade207 extends BaseUpgrade {
	private static final String[] COLUMNS = { "workRecordType VARCHAR", "dealPrice DOUBLE PRECISION",
			"offerPrice DOUBLE PRECISION", "receivePrice DOUBLE PRECISION", "visitEnd BIGINT" };

	public Upgrade207(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public void upgrade() throws SQLException {
		for (String table : new String[] { "WorkRecord", "OriginWorkRecord" }) {
			for (String column : COLUMNS) {
				// Each ALTER has its own try, so a column that is already present, as after a
				// rerun of this step, does not stop the remaining columns or tables.
				try {
					database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
				} catch (SQLException e) {
					// the column is there already
				}
			}
		}
		clearMetaCache();
	}
}
