/*
 * Keeps the phone's contacts for tests in an in-memory SQLite database. Three base tables (c, raw
 * and d) sit behind views named after the first path segment of the contacts URIs. query reads a
 * view directly, while insert, update and delete write the base tables, choosing rows by running
 * the caller's selection against the view. onCreate builds the database, so it must run before any
 * other call. The static add and put helpers go through the ContentResolver, so they reach this
 * provider only when it is registered for the contacts authority.
 */
package com.norrovan.csp.customer.ui.sync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's address book in tests: a plain stand-in for the device's contacts provider (Robolectric has none).
 * Each raw contact gets its own contact; an aggregation exception of type 1 joins raw contact 2 into the contact
 * of raw contact 1, type 2 splits it off again. A data change raises its raw contact's version. Numeric columns
 * are cast so that they compare with string arguments as the device's columns do.
 */
public class PhoneAddressBook extends ContentProvider {
	/**
	 * Correlated subquery giving the data1 of one structured-name row of the raw contact in scope,
	 * or NULL when it has none; every query that embeds it must name the raw-contact table raw.
	 */
	private static final String NAME = "(SELECT data1 FROM d WHERE d.raw_contact_id=raw._id AND mimetype='"
			+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// An in-memory database, so each provider instance starts empty and nothing outlives it.
		db = SQLiteDatabase.create(null);
		StringBuilder data = new StringBuilder();
		// Builds ", data1 TEXT, … data15 TEXT" so that d carries the same data1 to data15 columns
		// the Data contract names.
		for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
		// c only mints ids: inserting with nullColumnHack "x" adds a row with x NULL, and
		// AUTOINCREMENT never reuses an id, so a split always gets a contact number that has not
		// been used before.
		db.execSQL("CREATE TABLE c(_id INTEGER PRIMARY KEY AUTOINCREMENT, x)");
		db.execSQL("CREATE TABLE raw(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
				+ " account_type TEXT, version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, aggregation_mode INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE d(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + data + ")");
		// Only changes to d raise a version; an update of raw itself leaves version as it is.
		// DELETE has no NEW row, hence OLD.
		for (String op : new String[]{"INSERT", "UPDATE", "DELETE"})
			db.execSQL("CREATE TRIGGER v_" + op + " AFTER " + op + " ON d BEGIN UPDATE raw SET version=version+1 WHERE _id="
					+ (op.equals("DELETE") ? "OLD" : "NEW") + ".raw_contact_id; END");
		db.execSQL("CREATE VIEW raw_contacts AS SELECT raw.*, " + NAME + " AS display_name, " + NAME + " AS display_name_alt FROM raw");
		// The inner join drops data rows whose raw contact does not exist.
		db.execSQL("CREATE VIEW data AS SELECT d.*, raw.contact_id, " + NAME + " AS display_name FROM d JOIN raw ON raw._id=d.raw_contact_id");
		// A contact shows the name of its lowest raw contact and is listed only while some raw row
		// points at it. For example, after raw 2 joins contact 1, contact 2 has no raw row, MIN
		// gives NULL and the contact drops out.
		db.execSQL("CREATE VIEW contacts AS SELECT x._id, x.name_raw_contact_id,"
				+ " (SELECT display_name FROM raw_contacts r WHERE r._id=x.name_raw_contact_id) AS display_name,"
				+ " CAST(EXISTS(SELECT 1 FROM data WHERE data.contact_id=x._id AND mimetype='"
				+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number,"
				+ " CAST(CASE WHEN EXISTS(SELECT 1 FROM data WHERE data.contact_id=x._id AND mimetype='"
				+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') THEN 40 ELSE 0 END AS INTEGER) AS display_name_source"
				+ " FROM (SELECT _id, CAST((SELECT MIN(_id) FROM raw WHERE contact_id=c._id) AS INTEGER) AS name_raw_contact_id FROM c) x"
				+ " WHERE x.name_raw_contact_id IS NOT NULL");
		return true;
	}

	/** The view a URI reads (contacts, raw_contacts, data). */
	private static String view(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/**
	 * Adds the URI's own condition to the caller's selection. A single segment leaves the
	 * selection as it is (possibly null), a last segment "phones" filters on the phone mimetype,
	 * and anything else must end in a numeric id. The parentheses keep an OR in the selection from
	 * escaping the id: raw_contacts/7 with "deleted=0" gives "(deleted=0) AND _id=7".
	 */
	private static String where(Uri uri, String selection) {
		String id = uri.getPathSegments().size() < 2 ? null : uri.getLastPathSegment().equals("phones")
				? "mimetype='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" : "_id=" + ContentUris.parseId(uri);
		return id == null ? selection : selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The URI's condition is inlined, so the args bind only to ? marks in the caller's
		// selection.
		return db.query(view(uri), projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A raw contact first gets a new contact row of its own, then the raw row pointing at it;
		// any other URI writes a data row.
		if (view(uri).equals("raw_contacts")) {
			// Copied so that the caller's values do not gain contact_id.
			values = new ContentValues(values);
			values.put("contact_id", db.insert("c", "x", null));
			return ContentUris.withAppendedId(uri, db.insert("raw", null, values));
		}
		return ContentUris.withAppendedId(uri, db.insert("d", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String v = view(uri);
		// Selection and args are ignored here. Type 1 moves raw contact 2 into raw contact 1's
		// contact; any other type moves it into a new contact. If raw contact 1 does not exist,
		// contactOf gives 0, a contact_id no row of c carries.
		if (v.equals("aggregation_exceptions")) {
			// Unboxing means RAW_CONTACT_ID2, and likewise TYPE, must be present in values.
			long raw2 = values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2);
			ContentValues join = new ContentValues();
			join.put("contact_id", values.getAsInteger(ContactsContract.AggregationExceptions.TYPE) == 1
					? "" + contactOf(values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1))
					: "" + db.insert("c", "x", null));
			return db.update("raw", join, "_id=" + raw2, null);
		}
		// Rows are chosen through the view, so a selection may use view-only columns such as
		// contact_id. A missing condition becomes "1", which matches every row.
		return db.update(v.equals("data") ? "d" : "raw", values, "_id IN (SELECT _id FROM " + v + " WHERE "
				+ (where(uri, selection) == null ? "1" : where(uri, selection)) + ")", args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String v = view(uri);
		String ids = "(SELECT _id FROM " + v + " WHERE " + (where(uri, selection) == null ? "1" : where(uri, selection)) + ")";
		// Data rows go first because ids reads the raw_contacts view, which would be empty once
		// the raw rows are gone. The returned count covers only the raw rows.
		if (v.equals("raw_contacts")) db.delete("d", "raw_contact_id IN " + ids, args);
		return db.delete(v.equals("data") ? "d" : "raw", "_id IN " + ids, args);
	}

	private long contactOf(long rawId) {
		Cursor c = db.rawQuery("SELECT contact_id FROM raw WHERE _id=" + rawId, null);
		try {
			// 0 when the raw contact does not exist.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Adds a contact as the phone's own Contacts app does: a raw contact with a name, phones and a company. */
	public static long add(android.content.Context context, String name, String company, String... phones) {
		// Goes through the resolver, so it lands in insert and mints the contact.
		Uri raw = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawId = ContentUris.parseId(raw);
		put(context, rawId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
		if (company != null) put(context, rawId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company);
		for (String p : phones) put(context, rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, p);
		// Returns the raw contact id, not the contact id. Each put raises the version by one, so a
		// name, a company and two phones leave version 5.
		return rawId;
	}

	/**
	 * Writes one data row per call. The name is written even when it is null, which leaves
	 * display_name NULL.
	 */
	private static void put(android.content.Context context, long rawId, String mimetype, String data1) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		v.put(ContactsContract.Data.DATA1, data1);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}
}
