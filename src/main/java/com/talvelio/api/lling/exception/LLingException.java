package com.talvelio.api.lling.exception;

/**
 * A wrong argument given to the LingLing SDK.
 */
public class LLingException extends RuntimeException {
	/**
	 * Unchecked, so callers of parseKeys need not declare it.
	 */
	public LLingException(String message) {
		super(message);
	}
}
