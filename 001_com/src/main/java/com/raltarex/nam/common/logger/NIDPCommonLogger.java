/*
 * Creates one shared wrapper, on first request, around the java.util.logging logger named
 * com.raltarex.nam.common. The logger's level is set to WARNING when the wrapper is built, and
 * callers can change the level or the parent afterwards.
 */
package com.raltarex.nam.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NIDPCommonLogger {
	
	private static Logger logger = Logger.getLogger("com.raltarex.nam.common");
	
	private static NIDPCommonLogger m_instance = null;

	private NIDPCommonLogger()
	{
		
		logger.setLevel(Level.WARNING);
	}

	public static NIDPCommonLogger getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new NIDPCommonLogger();
		}
		
		return m_instance;
	}
	
	public void setLevel(Level l){
		logger.setLevel(l);
	}
	
	public void setParent(Logger l){
		logger.setParent(l);
	}
}
