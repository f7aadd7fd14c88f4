/*
 * Declares an empty utility class with no fields or methods.
 */
package com.dalrarel.hashtaggedin.util;

public class Utils {
}
