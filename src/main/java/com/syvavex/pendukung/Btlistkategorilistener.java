/*
 * Callback receiving the position of a clicked list item.
 */
package com.syvavex.pendukung;

public interface Btlistkategorilistener {
    void onBtlistclick(int posisi);
}
