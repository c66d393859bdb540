/*
 * Cell value restricted to letters and underscores, compared without regard to case.
 */
package com.novell.nam.common.util.exec.netstat;

import java.security.InvalidParameterException;

public class SyntaxAlpha implements ISyntax {
	private String m_strAlpha;

	/**
	 * Any other character, digits included, throws InvalidParameterException, which NetStat
	 * catches to drop the whole row; an empty cell passes.
	 */
	public SyntaxAlpha(String strAlpha) throws InvalidParameterException {
		m_strAlpha = "";

		for (int i = 0; i < strAlpha.length(); i++) {
			char c = strAlpha.charAt(i);
			if ('_' == c) {
				continue;
			}
			
			if (!Character.isLetter(c)) {
				throw new InvalidParameterException("Non Alpha Character: " + c);
			}
		}

		m_strAlpha = strAlpha;
	}

	public String getAlpha() {
		return m_strAlpha;
	}

	@Override
	public boolean equalsOneOf(Object[] arValues) {
		if (null != arValues) {
			for (int i = 0; i < arValues.length; i++) {

				if (!(arValues[i] instanceof String))
					continue;

				if (m_strAlpha.equalsIgnoreCase((String) arValues[i]))
					return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return m_strAlpha;
	}
}
