/*
 * Declares an empty public class with no fields or methods.
 */
package com.misavan.mfanbike;

public class THApplication_$$ExternalSynthetic0 {
}
