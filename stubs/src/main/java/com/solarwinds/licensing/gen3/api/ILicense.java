/*
 * Stand-in for the maker's licensing API (not served by any package registry): a licence as the
 * local licence store holds it. No licence is ever found here.
 */
package com.solarwinds.licensing.gen3.api;

import java.util.Date;

public interface ILicense {

	String getModuleName();

	String getDisplayName();

	long getMaximumElementCount();

	boolean isEvaluation();

	Date getExpirationDate();
}
