/*
 * Framework exception holding a list of error codes, newest first, plus the exception that began
 * the chain; getMessage returns the first code and printStackTrace prints that cause's trace when
 * one exists.
 */
package com.lanvelix.cbframework.common.exception;

import java.util.Collection;
import java.util.Vector;

/**
 * 本异常是为框架本身的异常处理。其目的是为了让框架使用者所捕获到的是CBException，从而知道这本身是框架的异常。
 * 
 * 
 */
public class CBException extends Exception {

	/** 封装上一个原始异常类 **/
	private Exception cause;

	private Vector<String> errorList = new Vector<String>();

	public CBException(CBException exception, String errorType) {
		this(errorType);
		
		// Wrapping an exception holding ["A"] with "B" gives ["B","A"]; at size 2 the wrapped
		// exception itself becomes the cause, deeper chains reuse its cause.
		errorList.addAll(exception.getErrorList());
		
		// 错误列表长度为2时，即exception只有一个错误，保存exception本身，否则沿用其原始异常
		if (cause == null && errorList.size() == 2) {
			cause = exception;
		} else {
			cause = exception.cause;
		}
	}

	public CBException(Exception cause, String errorType) {
		this(errorType);
		this.cause = cause;
	}

	public CBException(String errorType) {
		errorList.add(errorType);
	}

	public Collection<String> getErrorList() {
		return errorList;
	}

	@Override
	public String getMessage() {
		return errorList.firstElement();
	}

	@Override
	public void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
		} else {
			cause.printStackTrace();
		}
	}

}
