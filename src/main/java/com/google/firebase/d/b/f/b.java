/*
 * Immutable wrapper around one float, created only by the nested a_2.a(), which always passes 0.5F
 * because a_2 has no setters. equals compares the float with ==, and hashCode is built from the
 * boxed value.
 */
package com.google.firebase.d.b.f;

import com.google.android.gms.common.internal.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class b {
    private final float a;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof b)) {
            return false;
        }
        b other = (b) obj;
        if (this.a == other.a) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a);
    }

    private b(float value) {
        this.a = value;
    }


    public static class a_2 {
        private float a = 0.5F;

        public b a() {
            return new b(this.a);
        }
    }

}
