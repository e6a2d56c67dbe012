/*
 * Declares an empty class with no fields or methods.
 */
package net.minerex.newapp.support.util;

public class RichTextUtil {

}
