/*
 * Two callbacks for k93: a(Object) takes a String result, b(Throwable) takes a failure. Both build
 * a value through m11's accessors with the stored key and pass it on; failure passes null in place
 * of the string.
 */
package com.google.android.gms.internal.ads;

final class l11 implements k93 {
    final m11 b;
    final String a;

    @Override
    public final void a(Object obj) {
        String str = (String) obj;
        m11.j(b).a(m11.k(b).b(m11.e(b), m11.d(b), false, a, str, m11.d(b).d));
    }

    @Override
    public final void b(Throwable th) {
        m11.j(b).a(m11.k(b).b(m11.e(b), m11.d(b), false, a, null, m11.d(b).d));
    }

    l11(m11 owner, String key) {
        this.b = owner;
        this.a = key;
    }
}
