package com.dalrarel.hashtaggedin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
    /** The game server's address: the system property hashtaggedin.server. */
    public final static String SERVER = System.getProperty("hashtaggedin.server", "https://hashtaggedin.herokuapp.com");
}
