/*
 * Immutable EventBus payload that pairs a type with a local id; getType, getOpType and getCode all
 * return the same type value.
 */
package com.norrovan.csp.customer.synccontact;

/**
 * 同步结果消息（EventBus），type 1：已同步到通讯录，2：已合并/同步状态变化
 */
public class SyncMessage {

	private int type;

	private long localId;

	public SyncMessage(int type, long localId) {
		this.type = type;
		this.localId = localId;
	}

	public int getType() {
		return type;
	}

	public int getOpType() {
		return type;
	}

	public int getCode() {
		return type;
	}

	public long getLocalId() {
		return localId;
	}
}
