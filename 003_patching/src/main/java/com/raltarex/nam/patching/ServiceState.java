/*
 * States of a service; getState maps text to the first state name it contains.
 */
package com.raltarex.nam.patching;

enum ServiceState {
	RUNNING,
	STOPPED,
	UNKNOWN;
	
	@Override
	public String toString() {
		String s = null;
		if(equals(UNKNOWN)) {
			s =  "UNKNOWN";
		} else if (equals(RUNNING)) {
			s =  "RUNNING";
		} else {
			s =  "STOPPED";
		}
		return s;
	}
	
	public static ServiceState getState(String state) {
		// Matching is a case-sensitive substring test, RUNNING tested before STOPPED; text naming
		// neither gives UNKNOWN.
		if(state.contains(RUNNING.toString())) {
			return RUNNING;
		} else if (state.contains(STOPPED.toString())) {
			return STOPPED;
		} else {
			return UNKNOWN;
		}
	}
}
