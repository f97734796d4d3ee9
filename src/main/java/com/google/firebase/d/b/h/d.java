/*
 * Wraps one string taken from a dt source. The factory a(dt) returns null instead of an instance
 * when the source is null or when its a() is null or empty, so every d it builds holds a non-empty
 * string. The constructor is private and reachable only through that factory. equals and hashCode
 * depend on the string alone.
 */
package com.google.firebase.d.b.h;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.internal.g.dt;

public class d {
    private final String a;

    public static d a(dt source) {
        if (source == null || source.a() == null || source.a().isEmpty()) {
            return null;
        }
        return new d(source.a());
    }


    public String a() {
        return this.a;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof d)) {
            return false;
        }
        d other = (d) obj;
        if (this.a == null) {
            if (other.a == null) {
                return true;
            }
            return false;
        } else if (this.a.equals(other.a)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a);
    }

    private d(String value) {
        this.a = value;
    }
}
