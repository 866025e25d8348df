package com.melnoto.discover.standalone;

/**
 * Scope is the base of the discovery scopes; each scope is named by its id.
 *
 */
public abstract class Scope {

    private String scopeId;

    /**
     * Constructor that sets the scope id
     */
    protected Scope(String scopeId) {
        this.scopeId = scopeId;
    }

    /**
     * Getter method to obtain the scope id
     */
    public final String getScopeId() { return this.scopeId; }
}
