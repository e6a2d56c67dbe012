/*
 * Declares the public class UMengUtil with no declared fields or methods.
 */
package net.minerex.newapp.support.util;

public class UMengUtil {
}
