/*
 * Holds the app's custom permission name as a constant string.
 */
package com.ralvoria.mary;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE = "com.ralvoria.mary.permission.C2D_MESSAGE"; 
    } 
}
