/*
 * Value holding a string list, an int and a boolean, built by the nested a_3, whose a() passes an
 * empty ArrayList, 1 and false. The constructor rejects a null list through
 * Preconditions.checkNotNull, which throws NullPointerException. The list is stored and returned
 * as the same object, with no copy. The getters swap letters: b() returns field c and c() returns
 * field b. equals and hashCode both use all three fields, comparing the list with List.equals.
 */
package com.google.firebase.d.b.h;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final boolean c;
    private final List<String> a;
    private final int b;

    public final boolean b() {
        return this.c;
    }


    public List<String> a() {
        return this.a;
    }


    public int c() {
        return this.b;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) obj;
        if (!(this.a.equals(other.a()) && this.b == other.b && this.c == other.c)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a, Integer.valueOf(this.b), Boolean.valueOf(this.c));
    }

    private a_2(List<String> languages, int mode, boolean allowMixed) {
        Preconditions.checkNotNull(languages, "Provided hinted languages can not be null");
        this.a = languages;
        this.b = mode;
        this.c = allowMixed;
    }


    public static class a_3 {
        private boolean c = false;
        private List<String> a = new ArrayList();
        private int b = 1;

        public a_2 a() {
            return new a_2(this.a, this.b, this.c);
        }
    }
}
