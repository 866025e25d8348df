package com.melnoto.utils;

import java.math.BigDecimal;

/**
 * Formats numbers for SQL statements.
 */
public class NumberFormatter {

	/**
	 * @return the float in plain decimal notation (no exponent), e.g. 1.0E10 as "10000000000"
	 */
	public static String processFloat(float value) {
		return new BigDecimal(Float.toString(value)).toPlainString();
	}
}
