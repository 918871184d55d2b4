package com.a.a;

/**
 * Stand-in for an obfuscated outside response type that AuthCallback.onResult names; the app
 * uses it as a type only.
 */
public class a_2 {
}
