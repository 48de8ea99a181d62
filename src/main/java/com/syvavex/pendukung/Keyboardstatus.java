/*
 * Single no-argument callback, keykembali, for an implementing listener.
 */
package com.syvavex.pendukung;

public interface Keyboardstatus {
    void keykembali();
}
