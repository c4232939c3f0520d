package com.google.android.gms.b;

/**
 * One round step over a shared dm; dt, du, dv and ea each implement it. The byte arrays are passed
 * through the call but never read.
 */
interface do_ {
    void a(byte[] first, byte[] second);
}
