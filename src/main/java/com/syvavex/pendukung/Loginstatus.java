/*
 * Login outcome callbacks. On success, implementers use the string array to recognise and repeat a
 * pending request.
 */
package com.syvavex.pendukung;

public interface Loginstatus {
    void loginsukses(String[] hasil);
    void logingagal();
}
