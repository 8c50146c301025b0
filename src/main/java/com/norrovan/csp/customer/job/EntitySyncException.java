/*
 * Unchecked exception carrying a status code, which PostEntityJob reads to decide whether a failed
 * sync job is rerun.
 */
package com.norrovan.csp.customer.job;

public class EntitySyncException extends RuntimeException {
	private int statusCode;
	public EntitySyncException(int source) {
		super();
		statusCode = source;
	}
	public EntitySyncException(String message, int source) {
		super(message);
		statusCode = source;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
