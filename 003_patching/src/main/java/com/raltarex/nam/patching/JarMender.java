/*
 * Patches jar files entry by entry. mend rebuilds each existing target jar in memory from its own
 * entries, minus those named in sources, then adds the source entries from the patch jar and
 * overwrites the target with the result. revert copies each target's backup, found by
 * getBackupFile, back over the target.
 */
package com.raltarex.nam.patching;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JarMender extends AbstractMender {
	
	private final static Logger logger = Logger.getLogger(JarMender.class.getName());

	/**
	 * Writes each source entry of the patch into each target jar under the same
	 * entry name, replacing an entry of that name and keeping the others.
	 */
	@Override
	public void mend(JarFile patchJar, ProgressBar pb) throws PatchingException {
		for (String patchTarget : targets) {
			File targetFile = new File(patchTarget);
			// mendForcefully is ignored here: a missing jar is always skipped.
			if (!targetFile.exists()) {
				logger.fine("The target " + patchTarget + " does not exist. This patch will not be installed.");
				continue;
			}
			logger.fine("Installing the patch " + sources + " to " + patchTarget);
			// The new jar is built in memory because the target is still open for reading. It is
			// written only after both handles close, so a failed rebuild leaves the target
			// untouched.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			try (JarFile targetJar = new JarFile(targetFile); ZipOutputStream zos = new ZipOutputStream(bao)) {
				Enumeration<JarEntry> entries = targetJar.entries();
				while (entries.hasMoreElements()) {
					JarEntry jarEntry = entries.nextElement();
					// Dropping the replaced names keeps the output free of duplicate entries,
					// which ZipOutputStream rejects with a ZipException.
					if (!sources.contains(jarEntry.getName())) {
						copyEntry(targetJar, jarEntry, zos);
					}
				}
				for (String patchSource : sources) {
					copyEntry(patchJar, patchJar.getJarEntry(patchSource), zos);
				}
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Installing the patch " + sources + " to " + patchTarget + " failed.", ioe);
				throw new PatchingException("Installing the patch " + sources + " to " + patchTarget + " failed.", ioe);
			}
			try {
				// Overwrites the existing jar in place; after this, only the backup holds the
				// original bytes.
				Files.write(targetFile.toPath(), bao.toByteArray());
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Writing the patched jar " + patchTarget + " failed.", ioe);
				throw new PatchingException("Writing the patched jar " + patchTarget + " failed.", ioe);
			}
		}
	}

	/**
	 * A fresh ZipEntry carries over only the name and time, so the sizes and compressed data are
	 * computed anew for the output stream.
	 */
	private static void copyEntry(JarFile jar, JarEntry jarEntry, ZipOutputStream zos) throws IOException {
		ZipEntry zipEntry = new ZipEntry(jarEntry.getName());
		zipEntry.setTime(jarEntry.getTime());
		zos.putNextEntry(zipEntry);
		try (InputStream is = jar.getInputStream(jarEntry)) {
			is.transferTo(zos);
		}
		zos.closeEntry();
	}

	/**
	 * Restores each target jar from its backup.
	 */
	@Override
	public void revert(String backupPath, ProgressBar pb) throws PatchingException {
		for (String patchTarget : targets) {
			File backupFile = getBackupFile(backupPath, patchTarget);
			// No backup means nothing was saved for this target, so the target is left as it is.
			if (!backupFile.exists()) {
				logger.fine("The backup " + backupFile + " does not exist, nothing to revert.");
				continue;
			}
			try {
				logger.fine("Reverting the installed patch " + backupFile + " to " + patchTarget + ".");
				Files.copy(backupFile.toPath(), new File(patchTarget).toPath(),
						StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Reverting the installed patch " + backupFile + " failed.", ioe);
				throw new PatchingException("Reverting the installed patch " + backupFile + " failed.", ioe);
			}
		}
	}
}
