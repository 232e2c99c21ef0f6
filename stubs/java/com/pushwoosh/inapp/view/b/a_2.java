// Stand-in for a piece of the push SDK that the app's copy of com.pushwoosh.inapp.view.b.b refers to:
// only the members it uses.
package com.pushwoosh.inapp.view.b;

public class a_2 {
    public interface a {
        void a();
    }

    public static void access$1900(a_2 owner, com.pushwoosh.inapp.e.b.b item) {
    }
}
