/*
 * Abstract subclass of r51 that adds one abstract method, h(), returning dl1.
 */
package com.google.android.gms.internal.ads;

public abstract class ll1 extends r51 {
    public abstract dl1 h();
}
