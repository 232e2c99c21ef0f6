/*
 * Captures an owner and an item when it is created, so that a later call to a() hands both back to
 * a static method on the owner's class.
 */
package com.pushwoosh.inapp.view.b;

final class b implements a_2.a {
    private final a_2 a;
    private final com.pushwoosh.inapp.e.b.b b;

    private b(a_2 owner, com.pushwoosh.inapp.e.b.b item) {
        a = owner;
        b = item;
    }

    public static a_2.a a(a_2 owner, com.pushwoosh.inapp.e.b.b item) {
        return new b(owner, item);
    }

    @Override
    public void a() {
        a_2.access$1900(a, b);
    }
}
