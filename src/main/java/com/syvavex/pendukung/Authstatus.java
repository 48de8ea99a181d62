/*
 * Callback pair reporting whether authentication succeeded, each carrying a string array result.
 */
package com.syvavex.pendukung;

public interface Authstatus {
    void authsukses(String[] hasil);
    void authgagal(String[] hasil);
}
