// Stand-in for the ACS audio jack SDK's Result: the error code of a reader operation.
package com.acs.audiojack;

public class Result {
	private final int errorCode;

	public Result(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
