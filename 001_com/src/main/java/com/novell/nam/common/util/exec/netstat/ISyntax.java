/*
 * Parsed cell value that can report whether it equals any of a set of candidate values.
 */
package com.novell.nam.common.util.exec.netstat;

public interface ISyntax {
	public boolean equalsOneOf(Object[] arValues);
}
