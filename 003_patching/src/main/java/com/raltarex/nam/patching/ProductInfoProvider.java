package com.raltarex.nam.patching;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class that is to be implemented by the Access Manager Product.
 *
 */
public abstract class ProductInfoProvider {
	private static Logger logger = Logger.getLogger(ProductInfoProvider.class.getName());

	/**
	 * Returns the first ProductInfoProvider registered through the
	 * ServiceLoader, or a default one reading the version from the product
	 * version jar.
	 */
	static public ProductInfoProvider getDefault() {
		/*
		 * A provider registered through the ServiceLoader takes precedence.
		 */
		ServiceLoader<ProductInfoProvider> pvps = ServiceLoader.load(ProductInfoProvider.class);
		// Only the first registered provider is used; any others are ignored.
		Iterator<ProductInfoProvider> it = pvps.iterator();
		if (it.hasNext()) {
			return it.next();
		}

		/*
		 * Below is the default implementation of the product version provider
		 */
		return new ProductInfoProvider() {

			@Override
			public String getProductVersion() throws PatchingException {
				logger.log(Level.FINE, "Finding the installed product version using default provider.");
				// The class is looked up through the class loader so the product version jar is
				// searched for in the folder holding the jar or class root this class was loaded
				// from. Any "+" is escaped to "%2B" before decoding, because URLDecoder would
				// otherwise turn it into a space.
				String classUrl = (PatchConfig.class.getClassLoader()
						.getResource("com/raltarex/nam/patching/ProductInfoProvider.class").getPath());
				// the path with its escaped characters, such as %20 for a space, decoded
				classUrl = URLDecoder.decode(classUrl.replace("+", "%2B"), StandardCharsets.UTF_8);
				logger.fine("ProductVersionProvider.class is loaded from " + classUrl + ".");
				String path = null;
				if (classUrl.contains(Util.getPatchingJarName())) {
					// Loaded from the patching jar, the path reads like
					// "file:/opt/x/patching.jar!/com/...". Skipping past the first colon drops
					// "file" and cutting at the jar name leaves "/opt/x/".
					path = classUrl.substring(classUrl.indexOf(":") + 1, classUrl.indexOf(Util.getPatchingJarName()));
				} else {
					// Loaded from a directory, the path up to the package folder is the class
					// root.
					path = classUrl.substring(0, classUrl.indexOf("com/raltarex/nam/patching/ProductInfoProvider.class"));
				}
				logger.fine("Path of the jar file " + Util.getPatchingJarName() + " containing Product Version " + path
						+ ".");
				JarFile productVersion = null;
				try {
					// The product version jar must sit next to the patching jar or the class root.
					productVersion = new JarFile(path + File.separator + Util.getProductVersionJarName());
					Manifest man = productVersion.getManifest();
					if (man == null) {
						throw new PatchingException(
								"Unable to find the current version of the product, null manifest file.");
					}
					Attributes attribs = man.getMainAttributes();
					logger.fine("Current version of the product as per the " + Util.getPatchingJarName() + " "
							+ attribs.getValue("ProductVersion") + ".");
					// Null when the manifest has no ProductVersion attribute.
					return attribs.getValue("ProductVersion");
				} catch (IOException io) {
					throw new PatchingException("Unable to find the current version of the product.", io);
				} finally {
					// Runs on every path, including the thrown PatchingException.
					Util.close(productVersion);
				}
			}

			@Override
			public void backupConfirmation() {
				logger.log(Level.FINE, "Backup confirmation by default ProductInfoProvider.");
			}

		};
	}

	/**
	 * Returns the current product Version.
	 * 
	 * @throws PatchingException
	 */
	public abstract String getProductVersion() throws PatchingException;

	/**
	 * The Implementor must be sure that the configuration is backed up and
	 * ensure that the revert functionality not only restores the files but also
	 * restores the configuration and state of the product.
	 */
	public abstract void backupConfirmation();

	/**
	 * Tests a implementation of the Version Provider.
	 * 
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Product Version - " + ProductInfoProvider.getDefault().getProductVersion());
	}

}
