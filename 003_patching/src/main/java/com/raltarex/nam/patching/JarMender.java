package com.raltarex.nam.patching;

import java.util.jar.JarFile;

public class JarMender extends AbstractMender {
	
	@Override
	public void mend(JarFile patchJar, ProgressBar pb) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void revert(String backupPath, ProgressBar pb) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}
}
