package com.raltarex.nam.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class to expose version of a raw and a patched installation
 */

public class PatchHelper {

	private static final String DEFAULT_LINUX_PATCH_PATH="/opt/novell/nam/patches/installed";
	private static final String DEFAULT_WINDOWS_PATCH_PATH="/Program Files/Novell/patches/installed";
	private static final String PATCH_PATH_PROPERTY="com.raltarex.nam.patching.patchpath";
	private static Logger logger = Logger.getLogger("com.raltarex.nam.common");
	/**
	 * These caches are filled once per JVM and never reset, so patches installed after the first
	 * lookup are not seen until restart.
	 */
	private static String patchVersion = null;
	private static String formatedPatchVersion = null;
	private static List<PatchConfig> installedPatches = null;

	/**
	 * Returns the patch version string.
	 * 
	 * @return "" if no patches are installed
	 *         else returns a string of comma separated patch names e.g. 4.0.2-3, 4.0.2-5
	 */
	public synchronized static String getPatchVersion() {
		// An empty result is cached as "", so a directory with no patches is scanned only once.
		if(patchVersion==null) {
			synchronized(PatchHelper.class) {
				List<PatchConfig> patchList = enumeratePatches();
				if(patchList.size()==0) {
					logger.log(Level.INFO, "Empty patch version.");
					patchVersion="";
				}
				else {
					// Sorts by version digits, then build digits, then name, so e.g. "4.0.2-3,
					// 4.0.2-5" come out in that order.
					Collections.sort(patchList);
					StringBuffer sb = new StringBuffer();
					for(Iterator<PatchConfig> pcIt=patchList.iterator(); pcIt.hasNext(); ) {
						PatchConfig pc = pcIt.next();
						sb.append(pc.name);
						if(pcIt.hasNext()) {
							sb.append(", ");
						}
					}
					patchVersion = sb.toString();
					logger.log(Level.INFO, "Patch version is " + patchVersion + ".");
				}
			}
		}
		return patchVersion;
	}

	/**
	 * A method to find out if there is a patch installed.
	 * 
	 * @return true if there is at least one patch installed.
	 */
	public static boolean isThereAPatch() {
		synchronized(PatchHelper.class) {
			if(installedPatches==null) {
				installedPatches = enumeratePatches();
			}
		}
		// Shares installedPatches with getPatchVersion(String); whichever runs first fills it.
		return !installedPatches.isEmpty();
	}

	/**
	 * Returns the patch version number  string.
	 * 
	 * @return the given product version if no patches are installed. We always look for the highest numbered patch.
	 *         else returns a string of the patch version number, e.g. 4.0.3.1-23
	 */
	public synchronized static String getPatchVersion(String productVersion) {
		if(formatedPatchVersion==null) {
			synchronized(PatchHelper.class) {
				if(installedPatches==null) {
					installedPatches = enumeratePatches();
				}
				if(installedPatches.size()==0) {
					logger.log(Level.INFO, "Empty patch version.");
					formatedPatchVersion=productVersion;
				}
				else {
					// Sorts the shared list in place, so the last element has the highest version
					// and build.
					Collections.sort(installedPatches);
					PatchConfig pc=installedPatches.get(installedPatches.size()-1);
					String[] versionComponents= productVersion.split("\\.");
					StringBuilder sb = new StringBuilder();
					for(int index = 0; index<= 2; index++) {
						sb.append(versionComponents[index]);
						sb.append(".");
					}

					sb.append(pc.getVersion());
					sb.append("-");
					sb.append(pc.getBuildId());

					formatedPatchVersion = sb.toString();

				}
			}
			// Logged only when computed; later calls get the cached value whatever productVersion
			// they pass.
			logger.log(Level.INFO, "Formated product version is " + formatedPatchVersion + ".");
		}
		return formatedPatchVersion;
	}

	/**
	 * Method to determine if the system is Windows
	 * 
	 * @return true if the os name property starts with 'Windows'.
	 * 
	 */
	private static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	/**
	 * Returns a list of patches found in the installed patches directory.
	 * 
	 * @return List of PatchConfig.
	 */
	private static List<PatchConfig> enumeratePatches() {
		String installPath = null;
		if(isWindows()) {
			installPath = System.getenv("SystemDrive")+DEFAULT_WINDOWS_PATCH_PATH;
		}
		else {
			installPath = DEFAULT_LINUX_PATCH_PATH;
		}
		// The property overrides the OS default, and "installed" is appended to it, e.g. "/tmp/p"
		// becomes "/tmp/p/installed".
		if(System.getProperty(PATCH_PATH_PROPERTY) != null) {
			installPath = System.getProperty(PATCH_PATH_PROPERTY) + File.separator + "installed";
		}
		File f = new File(installPath);
		List<PatchConfig> patchConfigList = new ArrayList<PatchConfig>();
		if(f.exists() && f.isDirectory()) {

			File[] dirs = f.listFiles();	// Each directory would be a patch installation directory.

			for(File dir : dirs) {
				if(dir.isDirectory()) {
					// Only the first .patch file in each directory is read, and listFiles gives no
					// order. A directory with files but no .patch file is logged as empty.
					if(dir.listFiles(getPatchFileFilter()).length>0) {
						PatchConfig pc = readPatchConfig(dir.listFiles(getPatchFileFilter())[0]);
						// Patches that cannot be opened or parsed, or that have no name, are left
						// out of the list.
						if(pc != null) {
							patchConfigList.add(pc); // Add the PatchConfig found.
						}
					}
					else {
						logger.log(Level.INFO, "A patch expected at " + dir + ", but the directory is empty.");
					}
				}
				else {
					logger.log(Level.INFO, "Directory expected,  but " + dir + " is a file.");
				}
			}

		}
		else {
			logger.log(Level.INFO, "There are no patches installed at " + installPath + ".");
		}
		return patchConfigList;
	}

	/**
	 * Returns a FileFilter that accept files ending in .patch
	 * 
	 * @return FileFilter instance
	 */
	private static FileFilter getPatchFileFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".patch");
			}
		};
	}

	/**
	 * Read the PatchConfig from the file (expected to be a patch zip) provided.
	 * 
	 * @param file - the patch file (usually ends with .patch)
	 * @return PatchConfig instance if file is non-null and parsed successfully
	 */
	private static PatchConfig readPatchConfig(File file) {
		if(file==null) {
			return null; // Fail early and safely.
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		InputSource is;
		Document doc;
		Element root;
		JarFile jarFile=null;
		try {
			jarFile = new JarFile(file);
			// A missing entry returns null without logging.
			JarEntry jarEntry = jarFile.getJarEntry("META-INF/patchconfig.xml");
			if(jarEntry==null){
				return null;
			}
			is = new InputSource(jarFile.getInputStream(jarEntry));
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The features must be set on the factory before this call to apply to the builder.
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(is);
			root = doc.getDocumentElement();
			// Parsing finishes before returning, so the finally block closes the jar only after
			// the entry has been read.
			return getPatchConfig(root);
		} catch (ParserConfigurationException pce) {
			logger.log(Level.SEVERE, "Unable to create the XML Parser.", pce);
		} catch (SAXException se) {
			logger.log(Level.SEVERE, "Unable to parse the patchconfigl.xml from " + file + ".", se);
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Unable to open the file " + file + "for parsing.", ioe);
		}
		finally {
			if (jarFile!=null) {
				try {
					jarFile.close();
				}
				catch (IOException ex) {
					// Ignore
				}
			}
		}
		// Reached only after one of the caught exceptions.
		logger.log(Level.INFO, "Returning null PatchConfig for " + file + ".");
		return  null;
	}

	/**
	 * Builds a PatchConfig from the attributes of the given patch configuration element.
	 * 
	 * Returns null if the element has no name.
	 */
	private static PatchConfig getPatchConfig(Element element) {
		String name = element.getAttribute("name");
		// DOM returns "" for a missing attribute, so the other fields are "" rather than null.
		if(name==null || name.isEmpty()) {
			return null;
		}
		String applicableVersion = element.getAttribute("applicableVersion");
		String contains = element.getAttribute("contains");
		String description = element.getAttribute("description");
		return new PatchConfig(name, applicableVersion, contains, description);
	}

	/**
	 * Prints the patch version.
	 * 
	 */
	public static void main(String[] args) {
		System.out.println("Patch Version: " + PatchHelper.getPatchVersion());
	}

	/**
	 * Properties of an installed patch, read from its patchconfig.xml.
	 */
	static class PatchConfig implements Comparable<PatchConfig> {
		private String name;
		private String applicableVersion;
		private String contains;
		private String description;

		PatchConfig(String name, String applicableVersion, String contains, String description) {
			this.name = name;
			this.applicableVersion = applicableVersion;
			this.contains = contains;
			this.description = description;
		}

		/**
		 * The "0" prefix makes an empty digit string compare as 0, and BigInteger accepts digit
		 * runs of any length. "HF1-9" sorts before "HF1-10" because 9 < 10. The name breaks ties
		 * so that different names never compare equal.
		 */
		public int compareTo(PatchConfig pc) {
			// By the numbers of version and build, so that HF1-10 follows HF1-9
			int result = new BigInteger("0" + getVersion()).compareTo(new BigInteger("0" + pc.getVersion()));
			if (result == 0)
				result = new BigInteger("0" + getBuildId()).compareTo(new BigInteger("0" + pc.getBuildId()));
			return (result != 0) ? result : name.compareTo(pc.name);
		}

		/**
		 * The digits after the first '-', e.g. "4.0.2-3" gives "3". Without a '-', the whole name
		 * is used, so it gives the same digits as getVersion.
		 */
		public String getBuildId() {
			String buildIdPart = null;
			if(name.contains("-")){
				buildIdPart = name.substring(name.indexOf("-")+1);
			}
			else {
				buildIdPart = name;
			}
			char[] characters = buildIdPart.toCharArray();
			StringBuffer buildId = new StringBuffer();
			for(char character : characters) {
				if(Character.isDigit(character)) {
					buildId.append(character);
				}
			}
			return buildId.toString();
		}

		/**
		 * The digits before the first '-', e.g. "4.0.2-3" gives "402" and "HF1-10" gives "1".
		 */
		public String getVersion() {
			String versionPart = null;
			if(name.contains("-")) {
				versionPart = name.substring(0,name.indexOf("-"));
			}
			else {
				versionPart = name;
			}
			char[] characters = versionPart.toCharArray();
			StringBuffer version = new StringBuffer();
			for(char character : characters) {
				if(Character.isDigit(character)) {
					version.append(character);
				}
			}
			return version.toString();
		}	
	}
}
