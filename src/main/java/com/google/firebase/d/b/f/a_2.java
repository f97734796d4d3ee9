/*
 * Immutable value holding a float and a boolean, built only through the nested a_3. a_3 has no
 * setters, so its a() always passes 0.5F and false. equals compares the float with Float.compare,
 * so NaN equals NaN and 0.0F differs from -0.0F, and hashCode combines both fields.
 */
package com.google.firebase.d.b.f;

import com.google.android.gms.common.internal.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class a_2 {
    private final boolean b;
    private final float a;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) obj;
        if (Float.compare(this.a, other.a) == 0 && this.b == other.b) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a, Boolean.valueOf(this.b));
    }

    private a_2(float threshold, boolean enabled) {
        this.a = threshold;
        this.b = enabled;
    }


    public static class a_3 {
        private float a = 0.5F;
        private boolean b = false;

        public a_2 a() {
            return new a_2(this.a, this.b);
        }
    }

}
