/*
 * Command-line tool that installs, removes, lists and verifies patch archives, and restarts the
 * services a patch names. main sets up logging, checks the arguments and sends each option to one
 * handler. Each handler reads PatchConfig objects from the patch jars through a Digester rule set
 * that depends on the running OS. Installed patches are found as one folder per patch under
 * Util.getPatchInstallPath, each holding a .patch file. The handlers share three static fields:
 * the logger, the log file and exitStatus, which is set to -1 when an install or removal fails and
 * is passed to Util.exit at the end of main.
 */
package com.raltarex.nam.patching;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester3.Digester;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Main class for the PatchInstaller application
 */
public class PatchInstaller {
    /**
     * Every message goes through this logger. setupLogging attaches a console handler to it and,
     * when a logging config file is named, a rotating file handler.
     */
    private static Logger logger = Logger.getLogger("com.raltarex.nam.patching");

    /**
     * Exit status of the run: -1 once an install or removal failed.
     */
    private static int exitStatus = 0;
    /**
     * The file the file handler writes, found by reflection in setupLogging. It stays null when
     * there is no file handler or the lookup fails, and messages then point to the console.
     * Install and removal copy it under an Install_ or Remove_ name when they end.
     */
    private static File logFile = null;

    /**
     * Builds a new Digester whose rules turn the configuration XML into a PatchConfig tree. Rules
     * are keyed by element path. An object-create rule pushes a new object, set-properties copies
     * the element's attributes to bean properties, a call-method rule with param 0 passes the
     * element's body text to a one-argument method, and set-next hands a finished child to its
     * parent when the element closes.
     */
    private static Digester getDigester() {

        Digester dig = new Digester();
        // The patch configuration never needs external entities.
        try {
            dig.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dig.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException ex) {
            logger.log(Level.FINE, "Unable to disable external entities for the patch configuration parser.", ex);
        }
        // PatchConfig is the root object and is the value parse returns.
        dig.addObjectCreate("PatchConfig", PatchConfig.class);
        dig.addSetProperties("PatchConfig");

        // Only the running platform's rules are registered, so the Digester skips elements for the
        // other platform. On a system where neither check holds, no services, default folders or
        // targets are read.
        if(Os.isLinux()) {
            dig.addObjectCreate("PatchConfig/LinuxServices/Service", LinuxService.class);
            dig.addSetProperties("PatchConfig/LinuxServices/Service");
            dig.addSetNext("PatchConfig/LinuxServices/Service","addService");
            // On this path the PatchConfig is on top of the object stack, so each Folder's text
            // goes to PatchConfig.addDefaultFolder.
            dig.addCallMethod("PatchConfig/LinuxDefaultFolders/Folder", "addDefaultFolder", 1);
            dig.addCallParam("PatchConfig/LinuxDefaultFolders/Folder", 0);
        }
        if(Os.isWindows()) {
            dig.addObjectCreate("PatchConfig/WindowsServices/Service", WindowsService.class);
            dig.addSetProperties("PatchConfig/WindowsServices/Service");
            dig.addSetNext("PatchConfig/WindowsServices/Service","addService");
            dig.addCallMethod("PatchConfig/WindowsDefaultFolders/Folder", "addDefaultFolder", 1);
            dig.addCallParam("PatchConfig/WindowsDefaultFolders/Folder", 0);
            // The Drive text is passed to setDeaultDrive on the PatchConfig, which is the object
            // on top of the stack for this path.
            dig.addCallMethod("PatchConfig/WindowsDefaultFolders/Drive","setDeaultDrive",1);
            dig.addCallParam("PatchConfig/WindowsDefaultFolders/Drive",0);
        }

        // Each Patch element becomes a Patch object that the menders below attach to. The rule at
        // the end adds it to the PatchConfig through addPatch when its element closes, after all
        // its menders are in place.
        dig.addObjectCreate("PatchConfig/Patch", Patch.class);
        dig.addSetProperties("PatchConfig/Patch");

        // JarMender has no set-properties rule, so attributes on its element are not mapped. Only
        // its Source and Target children fill it.
        dig.addObjectCreate("PatchConfig/Patch/JarMender", JarMender.class);
        dig.addCallMethod("PatchConfig/Patch/JarMender/Sources/Source", "addSource", 1);
        dig.addCallParam("PatchConfig/Patch/JarMender/Sources/Source", 0);
        if(Os.isLinux()) {
            dig.addCallMethod("PatchConfig/Patch/JarMender/LinuxTargets/Target", "addTarget" , 1);
            dig.addCallParam("PatchConfig/Patch/JarMender/LinuxTargets/Target", 0);
        }
        if(Os.isWindows()) {
            dig.addCallMethod("PatchConfig/Patch/JarMender/WindowsTargets/Target" , "addTarget", 1);
            dig.addCallParam("PatchConfig/Patch/JarMender/WindowsTargets/Target" , 0);
        }

        // set-next fires when the element ends, so each mender reaches Patch.addMender with all
        // its sources and targets already added.
        dig.addSetNext("PatchConfig/Patch/JarMender","addMender");

        dig.addObjectCreate("PatchConfig/Patch/FileMender", FileMender.class);
        dig.addSetProperties("PatchConfig/Patch/FileMender");
        dig.addCallMethod("PatchConfig/Patch/FileMender/Source", "addSource" , 1);
        dig.addCallParam("PatchConfig/Patch/FileMender/Source", 0);
        if(Os.isLinux()) {
            dig.addCallMethod("PatchConfig/Patch/FileMender/LinuxTargets/Target", "addTarget", 1);
            dig.addCallParam("PatchConfig/Patch/FileMender/LinuxTargets/Target", 0);
            // Inside a FileMender element the mender is on top of the stack, so the IfExists text
            // goes to its setDefaultFolder.
            dig.addCallMethod("PatchConfig/Patch/FileMender/LinuxTargets/IfExists" , "setDefaultFolder", 1);
            dig.addCallParam("PatchConfig/Patch/FileMender/LinuxTargets/IfExists" , 0 );
        }
        if(Os.isWindows()) {
            dig.addCallMethod("PatchConfig/Patch/FileMender/WindowsTargets/Target", "addTarget", 1);
            dig.addCallParam("PatchConfig/Patch/FileMender/WindowsTargets/Target", 0);
            dig.addCallMethod("PatchConfig/Patch/FileMender/WindowsTargets/IfExists" , "setDefaultFolder", 1);
            dig.addCallParam("PatchConfig/Patch/FileMender/WindowsTargets/IfExists" , 0 );
        }

        dig.addSetNext("PatchConfig/Patch/FileMender","addMender");

        // The ScriptMender rules mirror those for FileMender: attributes, Source, per-platform
        // targets and IfExists.
        dig.addObjectCreate("PatchConfig/Patch/ScriptMender", ScriptMender.class);
        dig.addSetProperties("PatchConfig/Patch/ScriptMender");
        dig.addCallMethod("PatchConfig/Patch/ScriptMender/Source", "addSource", 1);
        dig.addCallParam("PatchConfig/Patch/ScriptMender/Source", 0);
        if(Os.isLinux()) {
            dig.addCallMethod("PatchConfig/Patch/ScriptMender/LinuxTargets/Target", "addTarget", 1);
            dig.addCallParam("PatchConfig/Patch/ScriptMender/LinuxTargets/Target", 0);
            dig.addCallMethod("PatchConfig/Patch/ScriptMender/LinuxTargets/IfExists", "setDefaultFolder", 1);
            dig.addCallParam("PatchConfig/Patch/ScriptMender/LinuxTargets/IfExists", 0);
        }
        if(Os.isWindows()) {
            dig.addCallMethod("PatchConfig/Patch/ScriptMender/WindowsTargets/Target", "addTarget", 1);
            dig.addCallParam("PatchConfig/Patch/ScriptMender/WindowsTargets/Target", 0);
            dig.addCallMethod("PatchConfig/Patch/ScriptMender/WindowsTargets/IfExists", "setDefaultFolder", 1);
            dig.addCallParam("PatchConfig/Patch/ScriptMender/WindowsTargets/IfExists", 0);
        }

        dig.addSetNext("PatchConfig/Patch/ScriptMender","addMender");
        dig.addSetNext("PatchConfig/Patch","addPatch");

        return dig;
    }

    /**
     * Reads a patch without the signature check. Listing, verifying, restarting services and
     * reading installed patches use this form.
     */
    static PatchConfig readPatchConfig(String patchFile) throws PatchingException {
        return readPatchConfig(patchFile, false);
    }

    /**
     * Opens the patch as a jar and runs its configuration XML through getDigester. The resulting
     * PatchConfig then fills its defaults from the same jar. The name must end with the
     * case-sensitive suffix .patch, and getPatchFile resolves a bare name in the working
     * directory. Every failure is logged at SEVERE and thrown as a PatchingException.
     */
    static PatchConfig readPatchConfig(String patchFile, boolean doVerifySignature) throws PatchingException {

        if (!patchFile.endsWith(".patch")) {
            logger.log(Level.SEVERE, "The patch " + patchFile + " is invalid.");
            throw new PatchingException("The patch " + patchFile + " is invalid.");
        }

        File f = getPatchFile(patchFile);

        if (!f.exists()) {
            logger.log(Level.SEVERE, "The patch " + patchFile + " does not exist.");
            throw new PatchingException("The patch " + patchFile + " does not exist.");
        } else if (f.isDirectory()) {
            logger.log(Level.SEVERE, "The patch " + patchFile + " is a directory.");
            throw new PatchingException("The patch " + patchFile + " is a directory.");
        }

        try {

            // The signature check runs only when the caller asks for it, as installPatch does, and
            // Util.isSignedPatchesEnforced also holds.
            if(Util.isSignedPatchesEnforced() && doVerifySignature) {
                PatchFileSignatureVerifier.isSignedByRaltaRex( f );
            }

            // On success the JarFile is not closed here; it is passed to populateDefaultPatch.
            // enumeratePatches(true) later closes such jars through closeJar. Only the
            // missing-entry path below closes it in this method.
            JarFile jarFile = new JarFile(f, true); // true - verify
            // The configuration is looked up only under META-INF, with the name from
            // Util.getDefaultPatchConfig.
            JarEntry jarEntry = jarFile.getJarEntry("META-INF/"+ Util.getDefaultPatchConfig());

            if (jarEntry == null) {
                logger.log(Level.SEVERE, "The patch " + patchFile + " does not contain a valid configuration.");
                Util.close(jarFile);
                throw new PatchingException("The patch " + patchFile + " does not contain a valid configuration.");
            }

            InputSource is = new InputSource(jarFile.getInputStream(jarEntry));
            PatchConfig pc = (PatchConfig) getDigester().parse(is);

            pc.populateDefaultPatch(jarFile);

            logger.fine(pc.toString());
            return pc;
        }
        catch (ZipException ex) {
            // ZipException is a subclass of IOException, so it has to be caught first or the
            // compiler rejects the clause as unreachable. It reports a file that cannot be read as
            // a zip archive.
            logger.log(Level.SEVERE, "Unable to open the patch " + patchFile, ex);
            throw new PatchingException("Unable to open the patch " + patchFile, ex);
        }
        catch (SAXException ex) {
            // SAXException covers malformed XML and errors the Digester reports while applying its
            // rules.
            logger.log(Level.SEVERE, "Unable to parse the configuration " + Util.getDefaultPatchConfig() + " for " + patchFile + ".", ex);
            throw new PatchingException("Unable to parse the configuration " + Util.getDefaultPatchConfig() + " for " + patchFile + ".", ex);
        }
        catch (IOException ex) {
            logger.log(Level.SEVERE, "IOException while opening " + patchFile + ".", ex);
            throw new PatchingException("IOException while opening " + patchFile + ".", ex);
        }
    }

    /**
     * Order matters here. main dispatches by index through get(n): 0 is -qa, 1 is -q, 2 is -i, 3
     * is -e, 4 is -qpl, 5 is -v and 6 is -t. Inserting or moving an entry changes which handler
     * each option runs.
     */
    private static final SupportedOptions supportedOptions = new SupportedOptions();
    static {
        supportedOptions.add("-qa","Lists all the installed patches.");
        supportedOptions.add("-q", "Lists the details of an installed patch.");
        supportedOptions.add("-i", "Installs a patch.");
        supportedOptions.add("-e", "Removes a patch.");
        supportedOptions.add("-qpl","Lists details of a patchfile.patch which is not installed.");
        supportedOptions.add("-v", "Verifies a patchfile.patch.");
        supportedOptions.add("-t","Checks if services can be restarted by the installer.");
    }

    /* SupportedOptions class allows adding options as a pair and makes sure they always match
    *  by keeping the IV's private.
    */
    private static class SupportedOptions {

        /**
         * Only add fills these two lists, and it always fills both, so the same index gives an
         * option and its description.
         */
        private ArrayList<String> shortForms = new ArrayList<String>();
        private ArrayList<String> expandedForms = new ArrayList<String>();

        SupportedOptions(){}

        public void add(String shortForm,String expandedForm) {
            this.shortForms.add(shortForm);
            this.expandedForms.add(expandedForm);
        }

        /**
         * Returns the option at this index, in the order the options were added.
         */
        public String get(int index) {
            return this.shortForms.get(index);
        }

        public boolean contains(String shortForm) {
            return this.shortForms.contains(shortForm);
        }

        /**
         * Builds the usage text with one option per line, each line starting with a newline and a
         * tab, and a tab between option and description: two entries give
         * "\n\t-qa\t...\n\t-q\t...". With no options, break leaves the labeled block and an empty
         * string is returned.
         */
        public String toString(){
            String delimiter = "\n\t";
            Iterator<String> i = shortForms.iterator();
            Iterator<String> ep = expandedForms.iterator();
            requiredParameters : {
                if (!i.hasNext())
                    break requiredParameters;
                StringBuilder sb = new StringBuilder();
                sb.append(delimiter);
                for (; ; ) {
                    sb.append(i.next());
                    sb.append("\t");
                    // ep cannot run out before i, because add grows both lists together.
                    sb.append(ep.next());
                    if (!i.hasNext())
                        return sb.toString();
                    sb.append(delimiter);
                }
            }
            return "";
        }
    }


    /**
     * Runs one command. Logging is set up first so that later messages can name the log file. -qa
     * is handled before the argument count check because it takes no patch name; every other
     * option needs exactly two arguments. exitStatus goes to Util.exit, so a failed install or
     * removal ends with -1 and anything else with 0.
     */
    public static void main( String[] args ) {

        setupLogging();

        // For example, ["x.patch"] passes validateOptions because the last argument is not
        // checked, then fails validateNumberOfArgs and prints usage. ["-i", "-e", "p.patch"]
        // passes the option check but has three arguments.
        if (!validateOptions(args)) {
            usage( stringArrayToString(args) );
        } else if (args[0].equals(supportedOptions.get(0))){

            listAllPatches();

        } else if (!validateNumberOfArgs(args)) {
            usage( stringArrayToString(args) );
        } else if (args[0].equals(supportedOptions.get(1))) {
            listInstalledPatchDetails(args[1]);
        } else if (args[0].equals(supportedOptions.get(2))) {
            // The Ctrl+C handler is installed only for commands that stop or restart services.
            // Installing it first asks the user to confirm, before the patch is read.
            addCtrlCHandler();
            installPatch(args[1], true);

        } else if (args[0].equals(supportedOptions.get(3))) {
            addCtrlCHandler();
            erasePatch(args[1], true);
        } else if (args[0].equals(supportedOptions.get(4))) {
            listPatchDetails(args[1]);
        } else if (args[0].equals(supportedOptions.get(5))) {
            verifyPatch(args[1]);
        } else if(args[0].equals(supportedOptions.get(6))){

            addCtrlCHandler();
            restartServices(args[1]);

        } else {
            usage( stringArrayToString(args));
        }

        Util.exit(exitStatus,"");
    }

    /**
     * Joins the arguments with no separator for the usage message: {"-x", "a.patch"} gives
     * "-xa.patch", and null gives an empty string.
     */
    private static String stringArrayToString( String[] args ) {

        StringBuffer sb = new StringBuffer();
        if ( args != null ) {
            for ( String arg : args ) {
                sb.append(arg);
            }
        }

        return sb.toString();
    }

    /**
     * Logged at INFO so that it reaches the console even through the INFO-only formatter that
     * setupLogging may install.
     */
    private static void usage( String options ) {

        logger.info("\nInvalid option: " + options + "\n"+
                "Usage: PatchInstaller [OPTION]... [PATCH FILE]... " +
                supportedOptions +
                "\nExample: PatchInstaller -i testpatch.patch");
    }

    /**
     * Checks only that the arguments look like known options. If the last argument starts with a
     * dash, every argument must be a supported option. Otherwise the last one is taken as a patch
     * name and only the ones before it are checked. Null or empty input is rejected, and
     * validateNumberOfArgs checks the count.
     */
    private static boolean validateOptions(String[] args) {
        if ((args == null) || (args.length == 0))
            return false;

        String lastArgs = args[args.length - 1];
        if (lastArgs.startsWith("-")) {
            for (String arg : args) {
                if (!supportedOptions.contains(arg)) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < args.length - 1; i++) {
                if (!supportedOptions.contains(args[i])) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Configures the shared logger and always attaches a console handler. A file handler is added
     * only when the java.util.logging.config.file property is set. Without that property, or when
     * the log folder cannot be created, the console shows every level and the parent handlers are
     * turned off.
     */
    public static void setupLogging() {

        // Calling getLogManager makes the LogManager read its configuration now, before the
        // handlers below are attached.
        LogManager.getLogManager();

        try {
            ConsoleHandler ch = new ConsoleHandler();
            logger.addHandler(ch);

            if (System.getProperty("java.util.logging.config.file") != null) {
                File f = new File(Util.getLogPath());
                // If the log folder is missing and mkdirs fails, the method falls back to
                // console-only logging and returns before the log location message is written.
                if ((!f.exists()) && (!f.mkdirs())) {
                    setConsoleHandlerProperties(ch);
                    return;
                }

                // Rotating log of up to 100 files of about 100000 bytes each. %u becomes a number
                // that keeps runs at the same time from sharing one file.
                FileHandler fh = new FileHandler(Util.getLogPath()+ File.separator + "patching_%u.log",100000,100);
                logger.addHandler(fh);
                logFile = getLogFile(fh);

                // With a file handler present, the console shows only INFO messages, bare and one
                // per line. Every other level formats to an empty string, so warnings and details
                // reach only the file.
                ch.setFormatter(new Formatter() {

                    public String format(LogRecord lr) {

                        if(lr.getLevel().equals(Level.INFO)) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(lr.getMessage());
                            sb.append("\n");

                            return sb.toString();
                        }
                        return "";
                    }
                });

            } else {
                setConsoleHandlerProperties(ch);
            }

            logger.info(getLogFileLocationMessage());
            Util.logEnvironmentDetails();
        } catch (IOException ioe) {
            // The IOException here comes from creating the FileHandler. The console handler added
            // earlier stays attached.
            System.out.println("WARNING: Could not open the log file.");
            System.out.println("WARNING: Logging is not configured. Messages will be displayed only on the console.");
        }
    }

    /**
     * Used when there is no log file. The console gets every level, and turning off parent
     * handlers stops the root logger's own console handler from printing each record a second
     * time.
     */
    private static void setConsoleHandlerProperties(ConsoleHandler ch) {
        ch.setLevel(Level.ALL);
        logger.setLevel(Level.ALL);
        logger.setUseParentHandlers(false);

    }

    private static String getLogFileLocationMessage() {

        return "Refer to the log " + (logFile == null ? "Launching Console" : logFile) + " for details.";
    }

    /**
     * Reads FileHandler's private files array by reflection and returns its first element. Any
     * failure yields null, including a missing field or refused access, and
     * getLogFileLocationMessage then points to the console.
     */
    private static File getLogFile(java.util.logging.FileHandler file) {

        try {
            Field filesField = getFieldFromClass("java.util.logging.FileHandler", "files");
            if (filesField == null) {
                return null;
            }
            filesField.setAccessible(true);
            File[] files = (File[]) filesField.get(file);
            return files[0];

        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Scans only the fields declared on that class, not inherited ones, and returns null when no
     * field has the name.
     */
    private static Field getFieldFromClass(String className, String fieldName) throws ClassNotFoundException {
        Class<?> clazz = Class.forName(className);

        Field[] fields = clazz.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(fieldName)) {
                return fields[i];
            }
        }
        return null;
    }

    /**
     * Removes an installed patch, found as a folder named pcName under the install path that holds
     * at least one .patch file. The removal is refused while any installed patch contains this
     * one. Services are stopped, the patch is erased and services are started, in that order, each
     * step updating the progress bar.
     */
    private static void erasePatch(String pcName, boolean restartServices){

            logger.info("Removing " + pcName + " ...");

            ProgressBar pb = null;
            PatchConfig pc = null;
            try {
                File f = new File (Util.getPatchInstallPath() + File.separator + pcName);
                if ((!f.exists()) || (!f.isDirectory()) || (f.listFiles(getPatchFileFilter()).length == 0)) {
                    Util.exit(-1, "The patch " + pcName + " is not installed. Exiting...",logFile,"Remove_" + pcName );
                }

                ProductInfoProvider.getDefault().backupConfirmation();

                // Only the first .patch file listed is read, with no signature check; listFiles
                // gives no defined order.
                pc = readPatchConfig(f.listFiles(getPatchFileFilter())[0].getAbsolutePath());

                // enumeratePatches(true) closes the jars of the listed configs, which are used
                // here only by containedBy.
                List<String> listOfContainedPatches = pc.containedBy( enumeratePatches(true) );
                if (!listOfContainedPatches.isEmpty()) {
                    Util.exit(-1, "The patches " + listOfContainedPatches + " must be removed before removing " + pcName + ". Exiting...",logFile,"Remove_" + pcName );
                }

                if(!pc.isEnoughFreeSpaceAvailable()){
                    Util.exit(-1, "The system does not have the required minimum disk space." + getLogFileLocationMessage() + " Exiting...",logFile,"Remove_" + pcName );
                }

                if(! Util.seekUserConfirmation("To proceed with the patch removal, the running Application(s)/Service(s) must be stopped temporarily. Do you want to continue?", "Y","N")){

                    Util.exit(0, "Exiting...");
                }

                // The progress bar is created only after every check and the user's confirmation.
                // The catch block treats a non-null pb as meaning services may have been stopped.
                pb = new ProgressBar("Removing the patch " + pcName );
                pb.showProgressBar();

                if (restartServices) {
                    logger.fine("Stopping the configured services...");
                    pc.stopServices(pb);
                }

                pb.resetMessage("Removing the patch " + pcName);
                pc.erasePatches(pb);

                if (restartServices) {
                    logger.fine("Starting the configured services...");
                    pc.startServices(pb);
                }
                pb.stopProgressBar();
                logger.info("Removed the patch " + pcName + ". The Application(s)/Service(s) have been restarted.");
            } catch (PatchingException e) {
                // A failure sets the exit status to -1. Once the progress bar exists, the catch
                // block also tries to start the services again.
                logger.log(Level.INFO, "Unable to remove " + pcName + ". " + getLogFileLocationMessage(), e);
                exitStatus = -1;
                if (restartServices && pb != null) {
                    startStoppedServices(pc, pb);
                }
            }
            finally {

                // Stops the bar when the failure path left it showing. On success it was already
                // stopped.
                if(pb!=null && pb.showProgress)
                {
                    pb.stopProgressBar();
                }

                // The log is copied under Remove_ plus the patch name on success and on failure
                // alike.
                Util.duplicateLogFile(logFile,"Remove_" + pcName);
            }
    }

    /**
     * Starts again the configured services that a failed install or removal stopped.
     */
    private static void startStoppedServices(PatchConfig pc, ProgressBar pb) {
        // A failure to start is only logged, so the error that led here stays the one reported.
        try {
            pc.startServices(pb);
        } catch (PatchingException e) {
            logger.log(Level.SEVERE, "Unable to start the configured services. " + getLogFileLocationMessage(), e);
        }
    }

    /**
     * Installs a patch file and asks for the signature check. Checks run first: version, no
     * installed patch with the same name ignoring case (HF3-108 and hf3-108 clash), disk space,
     * intact sources, at least one existing target, not contained by an installed patch,
     * containing all of each patch it contains, no target shared with an unrelated patch and no
     * conflicting entries. Each failure goes to Util.exit with -1 and an Install_ log copy.
     */
    private static void installPatch(String patchConfig, boolean restartServices) {

        logger.info("Installing " + patchConfig + "...");
        PatchConfig pc = null;
        ProgressBar pb = null;
        try {
                pc = readPatchConfig(patchConfig, true);

                ProductInfoProvider.getDefault().backupConfirmation();

                if(!pc.versionMatches()){
                    Util.exit(-1, "The patch can be installed only on " + pc.getApplicableVersion() + ". The current version is " + PatchConfig.getProductVersion() + ". " + getLogFileLocationMessage()+ " Exiting...",logFile,"Install_" + pc.getName() );
                }

                // This list, with jars still open, also feeds the later containment and target
                // checks.
                ArrayList<PatchConfig> patchConfigList = enumeratePatches();
                for (PatchConfig p : patchConfigList) {
                    if (p.getName().equalsIgnoreCase(pc.getName())) {
                        Util.exit(-1, "The patch " + pc.getName() + " is already installed. " + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                    }
                }

                if(!pc.isEnoughFreeSpaceAvailable()){
                    Util.exit(-1, "The system does not have the required minimum disk space." + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                if(!pc.patchSourcesIntact()){
                    Util.exit(-1, "The patch sources are not intact. " + getLogFileLocationMessage()  + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                if (!pc.isApplicable()) {
                    logger.log(Level.SEVERE, "None of the configured patch target files " + pc.getDistinctPatchTargets() + " exist on this system.");
                    Util.exit(-1, "The patch is not applicable for this installation. " + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                List<String> listOfContainedPatches = pc.containedBy(patchConfigList);
                if (!listOfContainedPatches.isEmpty()) {
                    Util.exit(-1, "The patch " + patchConfig + " is already installed as part of " + listOfContainedPatches + ". " + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                if(!containsRelationIntact(patchConfigList, pc)){
                    Util.exit(-1, "The patch " + pc.getName() + " does not contain all the files from  " + pc.getContains() + ". " + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                if(containsAnAlreadyPatchedTarget( patchConfigList, pc)){
                    Util.exit(-1, "The patch " + pc.getName() + " contains a target already patched. " + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                if(pc.patchesConflict()){
                    Util.exit( -1, "Duplicate patches found in " + pc.getName() + ". " + getLogFileLocationMessage() + " Exiting...",logFile,"Install_" + pc.getName() );
                }

                if(! Util.seekUserConfirmation("To proceed with the patch installation, the running Application(s)/Service(s) must be stopped temporarily. Do you want to continue?", "Y","N")){

                    Util.exit(0, "Exiting...");
                }

                pb = new ProgressBar("Installing the patch " + pc.getName());
                pb.showProgressBar();

                if (restartServices) {
                    logger.fine("Stopping the configured services...");
                    pc.stopServices(pb);
                }

                // The backup runs after services stop and before any file is changed.
                pb.resetMessage("Backing up ");
                pc.backup();

                pb.resetMessage("Installing the patch ");
                // If applying fails part way, erasePatches undoes the changes. The exception is
                // then rethrown so the outer catch records the failure and starts the services
                // again.
                try {
                    pc.applyPatches(pb);
                } catch (PatchingException pe) {
                    pc.erasePatches();
                    throw pe;
                }

                if (restartServices) {
                    logger.fine("Starting the configured services...");
                    pc.startServices(pb);
                }
                pb.stopProgressBar();

                logger.info("Installed " + patchConfig + ". The Application(s)/Service(s) have been restarted.");
        } catch (PatchingException e) {

            logger.log(Level.INFO, "Unable to install " + patchConfig + ". " + getLogFileLocationMessage(), e);
            exitStatus = -1;
            if (restartServices && pb != null) {
                startStoppedServices(pc, pb);
            }

        } finally {

            if(pb!=null && pb.showProgress)
            {
                pb.stopProgressBar();
            }

            // When reading the patch failed, pc is null and the copy is named just Install_.
            Util.duplicateLogFile(logFile,"Install_" + ((pc==null)?"":pc.getName()));
        }

    }

    /**
     * True when containRelationIntact holds for every installed patch that the new one contains.
     * Installed patches it does not contain are ignored, and an empty list gives true.
     */
    private static boolean containsRelationIntact(List<PatchConfig> pcs, PatchConfig pconfig) {
        Iterator<PatchConfig> it = pcs.iterator();

        while (it.hasNext()) {
            PatchConfig pc = it.next();
            if (pconfig.containsPatch(pc))
                if (!pconfig.containRelationIntact(pc))
                    return false;
        }

        return true;
    }


    /**
     * True when the new patch shares a target with an installed patch it does not contain. A
     * target shared only with patches the new one contains is allowed.
     */
    private static boolean containsAnAlreadyPatchedTarget( List<PatchConfig> pcs,  PatchConfig pconfig ) {
        Iterator<PatchConfig> it = pcs.iterator();

        while (it.hasNext()) {
            PatchConfig pc = it.next();

            if (!pconfig.containsPatch(pc)) {
                if (pconfig.containsAnyTargets(pc))
                    return true;
            }
        }
        return false;
    }

    /**
     * Like enumeratePatches(), but with closeJarResource true the jar of each config is closed
     * before the list is returned. The parsed configuration can still be read afterwards.
     */
    static ArrayList<PatchConfig> enumeratePatches(boolean closeJarResource) throws PatchingException {

        if(closeJarResource){
            ArrayList<PatchConfig> pcList = enumeratePatches();
            Iterator<PatchConfig> pcIt = pcList.iterator();
            while(pcIt.hasNext()){
                pcIt.next().closeJar();
            }
            return pcList;
        }

        return enumeratePatches();

    }

    /**
     * Builds one PatchConfig per subfolder of the install path from the first .patch file in it,
     * with no signature check. A missing install path gives an empty list. A file at that path, a
     * non-folder entry inside it or a folder with no .patch file counts as corruption. Every
     * PatchingException, including those from readPatchConfig, is logged and wrapped with the log
     * location.
     */
    static ArrayList<PatchConfig> enumeratePatches() throws PatchingException {

        ArrayList<PatchConfig> patchConfigList = new ArrayList<PatchConfig>();
        String installPath = Util.getPatchInstallPath();

        try {
            File f = new File(installPath);

            if (f.exists() && f.isDirectory()) {
                File[] dirs = f.listFiles();
                for (File dir : dirs) {
                    if (!dir.isDirectory()) {
                        throw new PatchingException("Installation folder " + installPath + " is corrupted. " + dir.getAbsolutePath() + " is invalid.");
                    }
                    if (dir.listFiles(getPatchFileFilter()).length <= 0) {
                        throw new PatchingException("Installation folder " + installPath + " is corrupted." + dir.getAbsolutePath());
                    }
                    PatchConfig pc = readPatchConfig(dir.listFiles(getPatchFileFilter())[0].getAbsolutePath());
                    patchConfigList.add(pc);
                }
            } else if (f.exists() && f.isFile()) {
                throw new PatchingException("Installation folder " + installPath + " is corrupted. Instead of a folder, a file with the same name is found.");
            }

        } catch (PatchingException e) {
            logger.log(Level.SEVERE, "Unable to list the installed patches. " + getLogFileLocationMessage(), e);
            throw new PatchingException("Unable to list the installed patches. " + getLogFileLocationMessage(), e);
        }
        return patchConfigList;
    }

    /**
     * Matches the suffix case-sensitively, so x.PATCH is not accepted.
     */
    static FileFilter getPatchFileFilter() {
        return new FileFilter() {
            public boolean accept( File file ) {
                return file.getName().endsWith(".patch");
            }
        };
    }

    /**
     * Checks a patch file that is not installed: it must exist and parse, and must have a valid
     * name, intact sources and no conflicting entries. No signature check is done. Parse errors
     * are logged at INFO, while failed checks go to Util.exit with -1.
     */
    private static void verifyPatch(String pcName) {

        logger.info( "Verifying the patch " + pcName + "..." );

        File f = getPatchFile(pcName);
        try {
            if (!f.exists()) {
                logger.info(f.getName() + " does not exist.");
            } else {
                PatchConfig pc = readPatchConfig(f.getAbsolutePath());

                if (!pc.isNameValid()) {

                    logger.log(Level.INFO, "Version of this patch " + pc.getVersion());
                    logger.log(Level.INFO, "BuildId of this patch " + pc.getBuildId());
                    Util.exit(-1, "The patch name " + pc.getName() + " is invalid, it should be of the format HFxyzVersion-BuildId (for eg: HF3-108, HFEngineeringPatch5-111). Exiting..." );
                }

                if (!pc.patchSourcesIntact()) {
                    Util.exit(-1, "Invalid patch. Exiting...");
                }

                if(pc.patchesConflict()){
                    Util.exit(-1, "Conflicting patch configuration "+ pc.getName()+ ". Exiting...");
                }


                logger.info(pcName + " is valid.");
            }
        } catch (PatchingException e) {
            logger.log(Level.INFO, pcName + " is an invalid patch.", e);
        }
    }

    /**
     * Looks for the folder named pcName under the install path and prints the first .patch file in
     * it. A missing or empty folder is reported as not installed.
     */
    private static void listInstalledPatchDetails( String pcName ) {

        logger.info( "Listing the details of installed patch " + pcName + " ..." );

        String installPath = Util.getPatchInstallPath();
        File f = new File(installPath + File.separator + pcName);
        if (f.exists() && f.isDirectory() && f.listFiles(getPatchFileFilter()).length > 0) {
            listPatchDetails(f.listFiles(getPatchFileFilter())[0]);
        } else {
            logger.info(pcName + " is not installed.");
        }
    }

    /**
     * A name that contains the platform separator is used as given. A bare name is resolved in the
     * working directory, so hf.patch becomes ./hf.patch on Linux.
     */
    private static File getPatchFile(String pcName){

        File f = null;
        if(pcName.contains(File.separator)){
            f = new File(pcName);
        }
        else{
            f = new File("." + File.separator + pcName);
        }

        return f;

    }

    private static void listPatchDetails( String pcName ) {

        logger.info( "Listing details of the patch " + pcName +  "..." );

        File f = getPatchFile(pcName);
        listPatchDetails(f);
    }

    /**
     * Prints the parsed configuration. A missing file and parse errors are only logged, so the run
     * still ends with status 0.
     */
    private static void listPatchDetails(File f){

        try {

            if ( f.exists() ) {
                logger.info("Details of " + f.getName() + " are " + readPatchConfig(f.getAbsolutePath()).toString());
            } else {
                logger.info(f + " is not found.");
            }
        } catch (PatchingException e) {
            logger.log(Level.INFO, "An error occured while listing the patch details.", e);
        }
    }

    /**
     * Orders patches by the numbers of their version and build, so that HF1-10 follows HF1-9.
     */
    private static int comparePatches( PatchConfig pc1, PatchConfig pc2 ) {
        // Prefixing "0" lets an empty value parse as zero and keeps the order numeric: versions 3
        // and 10 become 03 and 010, so 3 sorts first, unlike string order. Both values must be
        // digit strings, or the BigInteger constructor throws NumberFormatException.
        int result = new BigInteger("0" + pc1.getVersion()).compareTo(new BigInteger("0" + pc2.getVersion()));
        if (result == 0)
            result = new BigInteger("0" + pc1.getBuildId()).compareTo(new BigInteger("0" + pc2.getBuildId()));
        // When version and build are equal, the names decide the order.
        return (result != 0) ? result : pc1.getName().compareTo(pc2.getName());
    }

    private static String getFormatedPatchNames(final List<PatchConfig> patchConfigList, String productVersion ) {

        if( patchConfigList.isEmpty() ) {
            return productVersion;
        }

        Collections.sort( patchConfigList, new Comparator<PatchConfig>() {
            public int compare( PatchConfig pc1, PatchConfig pc2 ) {
                return comparePatches( pc1, pc2 );
            }
        });

        PatchConfig pc = patchConfigList.get( patchConfigList.size() - 1 );
        String[] versionComponents = productVersion.split("\\.");
        StringBuilder sb = new StringBuilder();
        for(int index = 0; index < 3; index++){
            sb.append(versionComponents[index]);
            sb.append(".");
        }
        sb.append(pc.getVersion());
        sb.append("-");
        sb.append(pc.getBuildId());
        logger.log(Level.FINE, "The installed product version considering the applied patch(es) is " + (sb.toString()) + ".");
        return sb.toString();

    }

    /**
     * Sorts the list in place and joins the names as prose, such as HF1-9, HF1-10 and HF2-3. A
     * patch that lists contained patches also gets them in brackets. The list must not be empty,
     * because the first next() always runs; listAllPatches calls this only with a non-empty list.
     */
    private static String getFormatedPatchNames(List<PatchConfig> patchConfigList) {

        Collections.sort( patchConfigList, new Comparator<PatchConfig>() {
            public int compare( PatchConfig pc1, PatchConfig pc2 ) {
                return comparePatches( pc1, pc2 );
            }
        });

        ListIterator<PatchConfig> it = patchConfigList.listIterator();
        StringBuilder sb = new StringBuilder();
        while(true){
            PatchConfig pc = it.next();
            sb.append(pc.getName());
            if( pc.getContains()!=null && !pc.getContains().isEmpty()){
                sb.append(" [containing [");
                sb.append(pc.getContains());
                sb.append("] ]");
            }

            if(!it.hasNext()) {
                break;
            }else if( it.nextIndex() != patchConfigList.size()-1 ) {
                sb.append(", ");
            }else {
                sb.append(" and ");
            }
        }

       return sb.toString();
    }


    private static void listAllPatches( ) {

        logger.info( "Listing the product version and the installed patches..." );

        try {
            ArrayList<PatchConfig> patchConfigList = enumeratePatches();
            StringBuilder sb = new StringBuilder();
            if(!patchConfigList.isEmpty()){
                if( patchConfigList.size() > 1 ) {
                    sb.append(" with patches ");
                }else{
                    sb.append(" with patch ");
                }
                sb.append(getFormatedPatchNames(patchConfigList));
            }else{
                sb.append(" with no patches");
            }

            logger.info( "Version " + getFormatedPatchNames( patchConfigList, PatchConfig.getProductVersion() ) + sb.toString() );
        } catch (PatchingException pe) {

            logger.log(Level.SEVERE, "Unable to find the product version and installed patches." + getLogFileLocationMessage()+".", pe );
            Util.exit(-1, "Unable to find the product version and installed patches." + getLogFileLocationMessage()+".");
        }
    }

    /**
     * Registered only when Util.isJVMVendorSunOrOracle holds, since sun.misc.Signal is a
     * JDK-internal API. Otherwise Ctrl+C keeps its default effect.
     */
    private static void addCtrlCHandler(){
       if(Util.isJVMVendorSunOrOracle()) {
           Signal.handle(new Signal("INT"), new SignalHandler() {

               {
                   // The instance initializer runs when the handler object is built, before
                   // Signal.handle registers it. The user is therefore asked at the start of the
                   // command, not when Ctrl+C is pressed. Declining goes to Util.exit with 0.
                   if (! Util.seekUserConfirmation("\n\nWarning!!! You cannot stop the Patch Management Application using the Ctrl+C key combination once it is started. Any attempt to kill this application in-between will leave the system in an inconsistent state. Do you want to continue with the patch management process?","Y","N")) {
                       Util.exit(0, "Exiting...");
                   }
               }

               // Replacing the INT handler means Ctrl+C only prints this warning and no longer
               // ends the JVM.
               public void handle(Signal sig) {
                   System.out.println("\n\nWarning!!! You cannot stop the Patch Management Application using the Ctrl+C key combination. Any attempt to kill it in-between will leave the system in an inconsistent state. Wait till the Patch Management Application completes the operation.\n");
               }
           });
       }
    }

    /**
     * Reads the patch without a signature check, takes the names of its active configured services
     * and restarts them after confirmation. Errors are logged at INFO, with the service names if
     * they were already found.
     */
    private static void  restartServices(String patchConfig) {

        logger.info( "Restarting the services applicable for " + patchConfig+ "..." );
        PatchConfig pc = null;
        List<String> activeServicesList = null;

        try {
            pc = readPatchConfig(patchConfig);

            activeServicesList = pc.getActiveServiceNames();
            restartServices(pc,activeServicesList);

        } catch (PatchingException e) {

            logger.log(Level.INFO, "Unable to restart some of the services " +
                    (activeServicesList==null?"":activeServicesList) + " for the patch " + patchConfig + ". " + getLogFileLocationMessage(), e);
        }

    }

    /**
     * The finally block stops the progress bar even when the restart fails. Declining the prompt
     * goes to Util.exit with 0.
     */
    private static void restartServices( PatchConfig pc, List<String> activeServicesList ) throws PatchingException {

        if(Util.seekUserConfirmation("To proceed, the services "+ activeServicesList +" must be restarted. Do you want to continue?","Y","N")) {

            ProgressBar pb = new ProgressBar("Restarting the configured services for the patch " + pc.getName());
            pb.showProgressBar();
            try {
                pc.restartServices(pb);
            } finally {
                pb.stopProgressBar();
            }
        } else {

            Util.exit(0, "Exiting...");
        }

    }

    /**
     * Every option except -qa needs exactly the option and one patch name.
     */
    private static boolean validateNumberOfArgs(String[] args) {
        return args.length==2;
    }

}
