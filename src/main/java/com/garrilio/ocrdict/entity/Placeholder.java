/*
 * Empty marker type that carries no data or behaviour.
 */
package com.garrilio.ocrdict.entity;

public class Placeholder {
}
