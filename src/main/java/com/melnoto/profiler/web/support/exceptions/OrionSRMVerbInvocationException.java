/*
 * Checked exception that carries a message and, optionally, the underlying cause that triggered
 * it.
 */
package com.melnoto.profiler.web.support.exceptions;

public class OrionSRMVerbInvocationException
    extends Exception {

    public OrionSRMVerbInvocationException(String message) {
        super(message);
    }

    public OrionSRMVerbInvocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
