/*
 * Declares an empty class with no members.
 */
package com.raltarex.nam.common.util.virtualAttributes;

public class VirtualAttributeConfigUtil {
}
