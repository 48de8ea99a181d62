/*
 * Callbacks to refresh data and to edit the entry with a given idpeta.
 */
package com.syvavex.pendukung;

public interface Btlistener {
    void updatedata();
    void editPeta(String idpeta);
}
