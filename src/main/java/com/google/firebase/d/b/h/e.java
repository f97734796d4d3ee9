/*
 * An empty, package-private final class with no declared members.
 */
package com.google.firebase.d.b.h;

final class e {
}
