/*
 * Holds keys for Intent extras: a result, an operation type and a hide-button flag.
 */
package com.ralvoria.mary.constants;

public class IntentKeys {

	public static final String RESULT = "result";

	public static final String OPERATION_TYPE = "OPERATION_TYPE";

	public static final String HIDE_BUTTON = "HIDE_BUTTON";

}
