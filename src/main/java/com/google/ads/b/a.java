package com.google.ads.b;

/**
 * Holds the one shared com.google.ads.a.a instance: its addresses and its cache cipher.
 */
public class a {
    public static final com.google.ads.a.a a = new com.google.ads.a.a();
}
