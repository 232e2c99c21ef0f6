// Stand-in for a piece of the push SDK that com.pushwoosh.inapp.view.b.b refers to.
package com.pushwoosh.inapp.e.b;

public class b {
}
