package com.galbevel.tracemusic.core.login;

/**
 * How the user signs in. The ordinal is what the saved credentials store.
 */
public enum LoginType {
    Local,
    Facebook,
    Twitter;

    /**
     * Local for an ordinal that names no type.
     */
    public static LoginType fromOrdinal(int ordinal) {
        LoginType[] types = values();
        return ordinal >= 0 && ordinal < types.length ? types[ordinal] : Local;
    }
}
