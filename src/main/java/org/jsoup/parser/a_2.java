package org.jsoup.parser;

import java.util.Locale;

import org.jsoup.helper.Validate;

/**
 * Cursor over a fixed character array. Consuming methods advance c. g and h save and restore a
 * single mark.
 */
class a_2 {
    // input characters
    private final char[] a;
    // input length
    private final int b;
    // current position
    private int c = 0;
    // marked position
    private int d = 0;

    a_2(String input) {
        Validate.notNull(input);

        a = input.toCharArray();
        b = a.length;
    }

    // current position
    int a() {
        return c;
    }

    // offset of the next occurrence of ch from the current position, or -1
    int a(char ch) {
        int i = c;
        while (i < b) {
            if (ch == a[i])
                return i-c;
            i++;
        }

        return -1;
    }

    // offset of the next occurrence of seq from the current position, or -1
    int a(CharSequence seq) {
        // seq must not be empty, since charAt(0) would throw.
        char head = seq.charAt(0);
        for (int i = c; i < b; i++) {
            // Skip straight to the next occurrence of the first character. For input "xxab" and
            // seq "ab", i jumps from 0 to 2.
            if (head != a[i])
                while (++i < b && head != a[i]);
            int end = i + seq.length(), offset = i + 1;
            // The skip loop may leave i at b. end <= b keeps the comparison inside the input.
            if (i < b && end <= b) {
                for (int j = 1; offset < end && seq.charAt(j) == a[offset]; j++) {
                    offset++;
                }
                if (offset == end) {
                    return i - c;
                }
            }
        }

        return -1;
    }

    // consumes up to seq, or to the end if it is not found
    String a(String seq) {
        int offset = a((CharSequence) seq);
        if (offset != -1) {
            // An offset of 0 returns "" and leaves the position unchanged.
            String consumed = new String(a, c, offset);
            c += offset;
            return consumed;
        } else {
            return i();
        }
    }

    // consumes up to any of the given characters
    String a(char... seq) {
        int start = c;
        int i;
        // Stops on the first character that matches any of seq. That character is not consumed.
        outer:
        while (c < b) {
            for (i = 0; i < seq.length; i++) {
                if (a[c] == seq[i])
                    break outer;
            }
            c++;
        }

        return c > start ? new String(a, start, c-start) : "";
    }

    // consumes up to ch, or to the end if it is not found
    String b(char ch) {
        int offset = a(ch);
        if (offset != -1) {
            String consumed = new String(a, c, offset);
            c += offset;
            return consumed;
        } else {
            return i();
        }
    }

    // true when all input has been consumed
    boolean b() {
        return c >= b;
    }

    // true when the remaining input starts with seq
    boolean b(String seq) {
        int count = seq.length();
        // Prevents reading past the end of the input.
        if (count > b - c)
            return false;

        for (int i = 0; i < count; i++) {
            if (seq.charAt(i) != a[c+i])
                return false;
        }
        return true;

    }

    // true when the current character is any of the given characters
    boolean b(char... seq) {
        if (b())
            return false;

        char ch = a[c];
        for (char seek : seq) {
            if (seek == ch)
                return true;
        }
        return false;
    }

    // current character, or '\uffff' at the end
    char c() {
        return c >= b ? (char)-1 : a[c];
    }

    // true when the current character is ch
    boolean c(char ch) {
        return !b() && a[c] == ch;
    }

    // case-insensitive variant of b(String)
    boolean c(String seq) {
        int count = seq.length();
        if (count > b - c)
            return false;

        for (int i = 0; i < count; i++) {
            if (Character.toUpperCase(seq.charAt(i)) != Character.toUpperCase(a[c+i]))
                return false;
        }
        return true;

    }

    // returns the current character and advances
    char d() {
        char ch = c >= b ? (char)-1 : a[c];
        // The position advances even at the end, so c can exceed b. b() still reports the end
        // because it tests >=.
        c++;
        return ch;
    }

    // consumes seq if the remaining input starts with it
    boolean d(String seq) {
        if (b(seq)) {
            c += seq.length();
            return true;
        } else {
            return false;
        }
    }

    // steps back one character
    void e() {
        // There is no lower bound. Callers must only step back over characters already read.
        c--;
    }

    // case-insensitive variant of d(String)
    boolean e(String seq) {
        if (c(seq)) {
            c += seq.length();
            return true;
        }

        return false;
    }

    // steps forward one character
    void f() {
        c++;
    }

    // true when seq occurs, in all lower or all upper case, in the remaining input
    boolean f(String seq) {
        // Locale.ENGLISH keeps the case mapping independent of the device locale, for example
        // Turkish dotted and dotless i. Mixed-case occurrences are not found.
        String loScan = seq.toLowerCase(Locale.ENGLISH);
        String hiScan = seq.toUpperCase(Locale.ENGLISH);
        return (a((CharSequence) loScan) > -1) || (a((CharSequence) hiScan) > -1);
    }

    // remembers the current position
    void g() {
        // Only one mark is kept. A later call overwrites it.
        d = c;
    }

    // returns to the remembered position
    void h() {
        c = d;
    }

    // consumes the rest of the input
    String i() {
        String data = new String(a, c, b-c);
        c = b;
        return data;
    }

    // consumes ASCII letters
    String j() {
        int start = c;
        while (c < b) {
            char ch = a[c];
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
                c++;
            else
                break;
        }

        return new String(a, start, c-start);
    }

    // consumes ASCII letters followed by digits
    String k() {
        // Letters must come first. "abc12x" gives "abc12", and "1h" gives "" because the letter
        // loop stops at once.
        int start = c;
        while (c < b) {
            char ch = a[c];
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
                c++;
            else
                break;
        }
        while (!b()) {
            char ch = a[c];
            if (ch >= '0' && ch <= '9')
                c++;
            else
                break;
        }

        return new String(a, start, c-start);
    }

    // consumes hexadecimal digits
    String l() {
        // Returns "" when the current character is not hexadecimal.
        int start = c;
        while (c < b) {
            char ch = a[c];
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'))
                c++;
            else
                break;
        }
        return new String(a, start, c-start);
    }

    // consumes decimal digits
    String m() {
        int start = c;
        while (c < b) {
            char ch = a[c];
            if (ch >= '0' && ch <= '9')
                c++;
            else
                break;
        }
        return new String(a, start, c-start);
    }

    @Override
    public String toString() {
        // Shows the remaining input without moving the position.
        return new String(a, c, b - c);
    }

    // true when the current character is an ASCII letter
    boolean n() {
        if (b())
            return false;
        char ch = a[c];
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    // true when the current character is a decimal digit
    boolean o() {
        if (b())
            return false;
        char ch = a[c];
        return ch >= '0' && ch <= '9';
    }
}
