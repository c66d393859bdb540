package com.raltarex.nam.patching;

/**
 * Checked exception; its constructors are package-private, so only this package creates it.
 */
public class PatchingException extends Exception {
	
	/**
	 * serialization version
	 */
	private static final long serialVersionUID = 3796498143071252407L;
	
	/**
	 * Exception handling constructor
	 * @param message
	 */
	PatchingException (String message) {
		super(message);
	}
	
	/**
	 * Exception handling constructor
	 * 
	 * @param message
	 * @param th
	 */
	PatchingException(String message, Throwable th) {
		super(message, th);
	}

}
