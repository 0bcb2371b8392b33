/*
 * Integer codes for an operation's progress: in progress, completed, failed.
 */
package com.jaldara.mena.communication;

public class OperationStatus {
	
	public static final int OP_IN_PROGRESS = 0;
	public static final int OP_COMPLETED = 1;
	public static final int OP_FAILED = 2;

}
