package com.raltarex.nam.patching;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Verifies that a patch file is signed by RaltaRex: every entry of the patch,
 * but the manifest and the signature files, is signed by a certificate whose
 * subject's organization is RaltaRex and whose chain is trusted by the certificate
 * authorities of this JVM.
 */
class PatchFileSignatureVerifier {

	private final static Logger logger = Logger.getLogger(PatchFileSignatureVerifier.class.getName());

	/**
	 * Organization that the subject of the signer's certificate must name.
	 */
	private final static String SIGNER_NAME = "RaltaRex";

	/**
	 * The certificate authorities trusted by this JVM.
	 */
	private final static String TRUSTED_CAS = System.getProperty("java.home") + File.separator + "lib" + File.separator
			+ "security" + File.separator + "cacerts";

	/**
	 * Verifies the signature of every entry of the patch.
	 * 
	 * @param patchFile the patch file
	 * @return true, the patch is signed by RaltaRex
	 * @throws PatchingException the patch is not signed by RaltaRex
	 */
	static boolean isSignedByRaltaRex(File patchFile) throws PatchingException {
		JarFile jarFile = null;
		try {
			// With verification on, reading an entry checks its digest against the signature
			// files. Content that does not match throws SecurityException, which is caught below.
			jarFile = new JarFile(patchFile, true);
			byte[] buffer = new byte[8192];
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry jarEntry = entries.nextElement();
				// Directories and the signature files themselves carry no signers. Every other
				// entry must be signed, or the whole patch is rejected.
				if (jarEntry.isDirectory() || isSignatureFile(jarEntry.getName())) {
					continue;
				}
				// The signers of an entry are known once the entry is read completely.
				InputStream is = jarFile.getInputStream(jarEntry);
				try {
					// The content is thrown away. The read only drives the digest check and fills
					// in the code signers.
					while (is.read(buffer) != -1) {
					}
				} finally {
					Util.close(is);
				}
				// An unsigned entry has null signers. The first such entry stops the loop with an
				// exception.
				if (!isSignedByRaltaRex(jarEntry.getCodeSigners())) {
					logger.log(Level.SEVERE, "The entry " + jarEntry.getName() + " of the patch " + patchFile + " is not signed by " + SIGNER_NAME + ".");
					throw new PatchingException("The patch " + patchFile + " is not signed by " + SIGNER_NAME + ".");
				}
			}
			logger.fine("The patch " + patchFile + " is signed by " + SIGNER_NAME + ".");
			return true;
		} catch (IOException | SecurityException ex) {
			logger.log(Level.SEVERE, "Unable to verify the signature of the patch " + patchFile + ".", ex);
			throw new PatchingException("Unable to verify the signature of the patch " + patchFile + ".", ex);
		} finally {
			// The jar is closed on success and on every exception.
			Util.close(jarFile);
		}
	}

	private static boolean isSignatureFile(String name) {
		String upperName = name.toUpperCase();
		// Only files directly under META-INF count, and case is ignored. A path such as
		// META-INF/x/a.SF is checked like any other entry.
		if (!upperName.startsWith("META-INF/") || upperName.indexOf('/', "META-INF/".length()) != -1) {
			return false;
		}
		return upperName.equals("META-INF/MANIFEST.MF") || upperName.endsWith(".SF") || upperName.endsWith(".RSA")
				|| upperName.endsWith(".DSA") || upperName.endsWith(".EC");
	}

	/**
	 * Whether the organization of the certificate's subject is RaltaRex.
	 */
	private static boolean isRaltaRexSubject(X509Certificate certificate) {
		try {
			for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
				// The type is compared ignoring case, but the organization value must match
				// exactly.
				if ("O".equalsIgnoreCase(rdn.getType()) && SIGNER_NAME.equals(rdn.getValue())) {
					return true;
				}
			}
		} catch (InvalidNameException ine) {
			logger.log(Level.FINE, "The subject " + certificate.getSubjectX500Principal() + " is not a valid name.", ine);
		}
		return false;
	}

	private static boolean isSignedByRaltaRex(CodeSigner[] codeSigners) {
		if (codeSigners == null) {
			return false;
		}
		for (CodeSigner codeSigner : codeSigners) {
			CertPath certPath = codeSigner.getSignerCertPath();
			// The first certificate of the path is the signer's own; the rest lead up to a CA.
			X509Certificate signer = (X509Certificate) certPath.getCertificates().get(0);
			if (!isRaltaRexSubject(signer)) {
				logger.fine("The signer " + signer.getSubjectX500Principal() + " is not " + SIGNER_NAME + ".");
				continue;
			}
			try {
				// cacerts is loaded anew for each RaltaRex signer, with no password.
				PKIXParameters parameters = new PKIXParameters(KeyStore.getInstance(new File(TRUSTED_CAS), (char[]) null));
				// Only the chain up to a CA of cacerts is validated; revocation is not consulted.
				parameters.setRevocationEnabled(false);
				CertPathValidator.getInstance("PKIX").validate(certPath, parameters);
				return true;
			} catch (GeneralSecurityException | IOException ex) {
				logger.log(Level.FINE, "The certificate of the signer " + signer.getSubjectX500Principal() + " is not trusted.", ex);
			}
		}
		return false;
	}
}
