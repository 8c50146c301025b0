/*
 * Each check tests one bit of the privilege with a mask and falls back to ownership. The instance
 * holds no state, so getInstance always returns the same shared object.
 */
package com.norrovan.csp.customer.logical;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.model.BaseSaveModel;

/**
 * Privilege checks on local rows. A row's privilege holds bits: 1 read, 4 edit (shared rows), 2
 * delete; the owner's rows carry 7. Rows not yet on the server (temporary ids) and rows the current
 * user owns are always the user's own.
 */
public class PrivilegeOperation {
	private static final int READ = 1;
	private static final int DELETE = 2;
	private static final int EDIT = 4;
	private static final PrivilegeOperation instance = new PrivilegeOperation();

	public static PrivilegeOperation getInstance() {
		return instance;
	}

	/** Demo rows from the server carry ids in a reserved negative range, apart from temporary ids. */
	public static boolean isSystemId(long id) {
		// For example, -5 is a system id, while -1, 0 and anything at or below -1000000 are not.
		return id < -1 && id > -1000000L;
	}

	/** System (demo) rows are never waiting for upload. */
	public static boolean hasPrivilege(long id) {
		return isSystemId(id);
	}

	private static boolean isOwn(long id, long owner) {
		// A row counts as the user's own when it has a temporary id outside the system range, or
		// an owner equal to the current user id. The owner is compared as its decimal string, so
		// 42 matches "42".
		return BaseSaveModel.isTempId(id) && !isSystemId(id)
				|| String.valueOf(owner).equals(Application.getAccountPreferences().getUserId());
	}

	public boolean canViewEntity(int privilege, long id) {
		// View passes on the EDIT bit alone, so a privilege of 1 on a server id fails here unless
		// the owner overload is used.
		return (privilege & EDIT) != 0 || BaseSaveModel.isTempId(id) && !isSystemId(id);
	}

	public boolean canManageEntity(int privilege, long id) {
		return (privilege & DELETE) != 0 || BaseSaveModel.isTempId(id) && !isSystemId(id);
	}

	public boolean canManageEntity(int privilege, long owner, long id) {
		return canManageEntity(privilege, id) || isOwn(id, owner);
	}

	public boolean canOperateOnOwner(int privilege, long owner, long id) {
		return canViewEntity(privilege, id) || isOwn(id, owner);
	}

	public boolean canAccessRecord(int privilege, long owner, long customerId, String customerName) {
		// Any customerId of zero or below passes without a privilege bit.
		return (privilege & READ) != 0 || customerId <= 0 || isOwn(0, owner);
	}

	public boolean canModifyRecord(int privilege, long id, long owner, long customerId, String customerName) {
		return (privilege & DELETE) != 0 || isOwn(id, owner);
	}
}
