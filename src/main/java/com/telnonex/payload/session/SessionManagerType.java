package com.telnonex.payload.session;

public enum SessionManagerType
{
    /**
     * Loaded by name through reflection in SessionManager.getInstance, so this string must match
     * the class name.
     */
    ACTRACK("com.telnonex.payload.session.ActrackSessionManager");

    private String className;
    private SessionManagerType(String className)
    {
        this.className = className;
    }
    public String getClassName() { return className; }
}
