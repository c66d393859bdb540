/*
 * Holds shared constants and small helpers for staging: command and parameter strings sent
 * alongside ROMA_STAGING_HANDLER_URL, a tree of relative file paths under one staging root, and an
 * enum of response codes with messages. getConnectionTimeout reads a system property with a
 * fallback, and the safeClose overloads close resources while ignoring null and IOException. The
 * four list methods return fixed per-platform path lists of AG and IDP custom files. Nothing here
 * keeps mutable state; every member is static and each list method builds a fresh list.
 */
package com.raltarex.nam.common.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class StagingUtil {
    /**
     * Name of the JVM system property read by getConnectionTimeout; its value is parsed as a whole
     * number of milliseconds.
     */
    public static final String ROMA_TIMEOUT = "com.raltarex.nam.connectionTimeoutInMsec";
    public static final String CONFIG_VERSION = "4.4";
    public static final String ROMA_STAGING_HANDLER_URL = "/roma/system/cntl?handler=staging";

    public static final String ROMA_STAGING_CMD_KEY = "actionCmd";
    public static final String ROMA_STAGING_IMPORT_CMD = "importconfig";
    public static final String ROMA_STAGING_GET_AGCLUSTER_CMD = "getagcluster";
    public static final String ROMA_STAGING_DELETE_CLUSTER_CACHE = "deleteclustercache";
    public static final String ROMA_CREATE_MAPPING_FOR_AG_IMPORT_CMD = "createMappingForAGImport";
    public static final String ROMA_GET_AGTREE_FOR_CLUSTER = "getAGTreeForaCluster";
    public static final String ROMA_STAGING_IMPORT_KEYSTORE = "keystores";
    public static final String ROMA_STAGING_IMPORT_POLICY = "importPolicy";
    public static final String ROMA_STAGING_EXPORT_CMD = "exportconfig";
    public static final String ROMA_STAGING_EXPORT_IDP = "exportIdp";
    public static final String ROMA_STAGING_EXPORT_AG = "exportAg";
    public static final String ROMA_STAGING_EXPORT_POLICY = "exportPolicy";
    public static final String ROMA_STAGING_EXPORT_AG_CUSTOM_FILES= "exportAgCustomFiles";
    public static final String ROMA_STAGING_EXPORT_IDP_CUSTOM_FILES = "exportIdpCustomFiles";
    public static final String ROMA_STAGING_IMPORT_POLICY_IDP_ONLY = "importIdpPoliciesOnly";
    public static final String ROMA_STAGING_IMPORT_AG = "importAG";

    public static final String ROMA_STAGING_DOWNLOAD_CMD = "download";
    public static final String ROMA_STAGING_IDP_CLUSTER_ID_MAPPING = "idpCluserIdMapping";
    public static final String ROMA_STAGING_IDP_CLUSTER_NAME_MAPPING = "idpCluserNameMapping";
    public static final String ROMA_STAGING_CUSTOM_FILES_CLUSTER_MAP = "clusterMap";
    public static final String ROMA_STAGING_IMPORT_CUSTOM_FILES = "importCustomFiles";
    public static final String ROMA_STAGING_IMPORT_AG_CUSTOM_FILES = "importAgCustomFiles";
    public static final String ROMA_STAGING_IMPORT_IDP_CUSTOM_FILES = "importIdpCustomFiles";
    public static final String ROMA_AG_IMPORT_REVERT = "importRevertAG";
    public static final String ROMA_AG_RELEASE_LOCKS = "agImportReleaseLocks";
    public static final String ROMA_AG_RELEASE_LOCKS_ERROR = "agImportReleaseLocksError";

    /**
     * A relative path, so java.io.File resolves it against the JVM's working directory. On Linux
     * it is "./namconfig", and BASE_EXPORT_DIR below becomes "./namconfig/exportedconfig"; the
     * other paths derive from these, so changing this root moves the whole tree.
     */
    public static final String BASE_STAGING_DIR = "." + File.separator + "namconfig";

    public static final String BASE_EXPORT_DIR = BASE_STAGING_DIR + File.separator + "exportedconfig";

    /**
     * Sibling of BASE_EXPORT_DIR under the same root. POLICY_BACKUP_CONFIG_FILE reuses the
     * policyConfig.zip name from POLICY_CONFIG_FILE, so the export and backup copies differ only
     * by directory.
     */
    public static final String BASE_BACKUP_EXPORT_DIR = BASE_STAGING_DIR + File.separator + "backup_exportedconfig";
    public static final String IDP_BACKUP_FILE_FOR_AG = BASE_BACKUP_EXPORT_DIR + File.separator + "idp";
    public static final String POLICY_CONFIG_FILE = BASE_EXPORT_DIR + File.separator + "policyConfig.zip";
    public static final String POLICY_BACKUP_CONFIG_FILE = BASE_BACKUP_EXPORT_DIR + File.separator + "policyConfig.zip";

    /**
     * Resolves to exactly the same string as AG_CONFIG_DIR, "<export dir>/agConfig", so both
     * constants name one path.
     */
    public static final String AG_CONFIG_FILE = BASE_EXPORT_DIR + File.separator + "agConfig";

    public static final String KEYSTORES_CONFIG_FILE = BASE_EXPORT_DIR + File.separator + "keystoresConfig.xml";

    public static final String KEYSTORES_TRANSLATED_FILE = BASE_EXPORT_DIR + File.separator + "keystoresConfigTranslated.xml";

    public static final String METADATA_FILE = BASE_EXPORT_DIR + File.separator + "metadata.xml";

    /**
     * A bare file name with no directory part; IDP_SHARED_SETTINGS_FILE joins it under
     * IDP_CONFIG_DIR. The two constant names differ only by an underscore, so check which one a
     * caller needs.
     */
    public static final String IDP_SHAREDSETTINGS_FILE = "idpSharedSettings.xml";

    public static final String IDP_CONFIG_DIR = BASE_EXPORT_DIR + File.separator + "idp";

    /**
     * Each IDP path below sits inside IDP_CONFIG_DIR, e.g.
     * "./namconfig/exportedconfig/idp/idpDNMaps.xml" on Linux.
     */
    public static final String IDP_DN_CONFIG_FILE = IDP_CONFIG_DIR + File.separator + "idpDNMaps.xml";

    public static final String IDP_SHARED_SETTINGS_FILE = IDP_CONFIG_DIR + File.separator + IDP_SHAREDSETTINGS_FILE;

    public static final String IDP_CONFIG_TRANSLATED_FILE = IDP_CONFIG_DIR + File.separator + "idpConfigTranslated.xml";
    public static final String IDP_OVERWRITE_FILE = IDP_CONFIG_DIR + File.separator + "idpOverwriteConfig.xml";

    public static final String IDP_OVERWRITE_TRANSLATED_FILE = IDP_CONFIG_DIR + File.separator + "idpOverwriteTranslated.xml";

    public static final String AG_CONFIG_DIR = BASE_EXPORT_DIR + File.separator + "agConfig";

    /**
     * Has no file extension and sits directly under BASE_EXPORT_DIR, not under AG_CONFIG_DIR.
     */
    public static final String AG_CLUSTER_DN_MAPPING_FILE = BASE_EXPORT_DIR + File.separator + "agClusDispNameToIDMapping";
    public static final String CUSTOM_FILES_WINDOWS_KEY = "windowsCustomFiles";
    public static final String CUSTOM_FILES_LINUX_KEY = "linuxustomFiles";
    public static final String CUSTOM_FILES_IDP_ATTR = "idpFilesList";
    public static final String CUSTOM_FILES_AG_ATTR = "agFilesList";

    public static final String CUSTOM_FILES_CONTAINER_CN = "customFiles";
    public static final String CUSTOM_FILES_CONTAINER_FULL_DN = "customFiles.accessManagerContainer.novell";
    public static final String ROMA_STAGING_EXPORT_AG_DEVICE_MAP = "selecteagclusterdevicemap";
    public static final String ROMA_STAGING_EXPORT_IDP_DEVICE_MAP = "selecteidpclusterdevicemap";
    public static final String ROMA_STAGING_CLUSTER_ID = "clusterid";

    /**
     * Each constant carries a fixed human-readable message. Some messages repeat:
     * AG_SOURCE_TREE_FETCH_FAILED and ROMA_AG_SOURCE_TREE_CREATE_FAILED share text, as do
     * POLICY_MAPPING_FOR_AG_FAILED and AG_KEYSTORE_MAPPING_FAILED. The message alone therefore
     * does not identify the constant; use the constant or getCodeStr.
     */
    public static enum StagingResponseCode {
        SUCCESS("Success"), FAILED("Failed"), EDIR_READ_FAILED("edirectoty read failed"),
        ROMA_CONNECT_FAILED("Roma connect failed"), ROMA_EXPORT_FAILED("Roma export failed"),
        IDP_EXPORT_FAILED("IDP export failed"), ZIPFILE_CREATE_FAILED("Zip File create failed"),
        EMPTY_POLICY_ZIP("Empty zip file"), INCOMPATIBLE_POLICY_VERSION("Incompatible policy version"),
        CONT_CREATE_FAILED("Cont create failed"), IDP_IMPORT_FAILED("IDP import failed"),
        POLICY_IMPORT_FAILED("Policy Import failed"), EMPTY_AG_ZIP("Empty Access Gateway zip file"),
        TYPE_MISMATCH_ERROR("Type mismatch error"), PS_NAME_NOT_UNIQUE("Proxy Service name not Unique"),
        PATH_PS_NOT_UNIQUE("Proxy Service Path not Unique"), AG_IMPORT_FAILED("Access Gateway Import failed"), AG_IMPORT_IDP_DUPLICATE_URI("Authentication Contract with Duplicate URI"),
        AG_IDP_IMPORT_FAILED("Access Gateway's Identity Server dependencies import failed"),
        AG_IDP_SUMMARY_FAILED("Could not generate Access Gateway import's Identity Server dependencies overview"),
        ROMA_AG_IMPORT_FAILED("Access Gateway configuration import failed"),
        ROMA_AG_IMPORT_SUMMARY_FAILED("Could not generate Access Gateway import overview"),
        POLICY_MAPPING_FOR_AG_FAILED("Could not generate dependent policies overview required for Access Gateway import"),
        POLICY_EXTENSION_MAPPING_FOR_AG_FAILED("Could not generate dependent policy extensions overview required for Access Gateway import"),
        AG_KEYSTORE_IMPORT_FAILED("Failed during keystore import during Access Gateway import"),AG_KEYSTORE_MAPPING_FAILED("Could not generate dependent policies overview required for Access Gateway import"),
        INVALID_INPUT("Invalid input"),AG_SOURCE_TREE_FETCH_FAILED("Unable to parse source Access Gateway configuration"),
        ROMA_AG_SOURCE_TREE_CREATE_FAILED("Unable to parse source Access Gateway configuration"),ERROR_AG_IMPORT_IDP_REVERT("Error during Identity server dependencies revert after failed Access Gateway import. "),
        ERROR_AG_IMPORT_REVERT("Error during Access Gateway revert. "), ROMA_AG_REVERT_SUCCESS("Successful Access Gateway revert. "),
        ERROR_CONCURRENT_ACCESS("Access Gateway/Policy Configuration locked by another user"),ERROR_CONCURRENT_ACCESS_AG("Access Gateway Configuration locked by another user"),
        ERROR_CONCURRENT_ACCESS_POLICY("Policy Configuration locked by another user"), ROMA_AG_RELEASE_LOCKS_ERROR("Error during releasing acquired locks.");

        /**
         * Set once by the constructor and only read afterwards.
         */
        private String errorString;

        StagingResponseCode(String errorString) {
            this.errorString = errorString;
        }

        public String getErrorMess() {
            return errorString;
        }

        /**
         * The code is the ordinal as a decimal string, so SUCCESS gives "0" and FAILED gives "1".
         * Inserting, removing or reordering constants shifts every later code, so anything that
         * stores or compares these strings depends on declaration order.
         */
        public String getCodeStr() {
            return String.valueOf(this.ordinal());
        }

    }
    /**
     * Defaults to 10 * 60 * 1000 = 600000 ms. If the property is unset, the default is turned into
     * the string "600000" and parsed back. "30000" yields 30000. A value that Integer.parseInt
     * rejects yields 600000, such as "abc", " 30000" with a leading space, or "3000000000", which
     * overflows int. Zero and negative numbers parse and are returned unchanged.
     */
    public static int  getConnectionTimeout(){
    int connectionTimeout = 10 * 60 * 1000;
    String timeoutStr = System.getProperty( ROMA_TIMEOUT , String.valueOf(connectionTimeout) );
    try{
        connectionTimeout = Integer.parseInt(timeoutStr);
    }catch( Exception nfe ){
        // Any parse failure lands here and falls back to the same default, so the method never
        // throws for a bad property value.
        connectionTimeout = 10 * 60 * 1000;
    }
    return connectionTimeout;
}

    /**
     * A null argument is a no-op and an IOException from close is swallowed, so this can sit in a
     * finally block without replacing an exception already in flight. Unchecked exceptions from
     * close still propagate. The two overloads below follow the same pattern.
     */
    public static void safeClose(ZipFile zf) {
        if (zf != null) {
            try {
                zf.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * Same null and IOException handling as the ZipFile overload, for any OutputStream.
     */
    public static void safeClose(java.io.OutputStream oos) {
        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * Same null and IOException handling as the ZipFile overload, for any InputStream.
     */
    public static void safeClose(java.io.InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

        /**
         * Builds a new mutable ArrayList on each call, so a caller may change its copy without
         * affecting other callers. The 13 entries mix paths ending in a separator with single-file
         * paths, and some overlap: logout.jsp, logoutSuccess.jsp and err.jsp also fall inside the
         * jsp/ entry listed before them.
         */
        public static List<String> getAGCustomFilesLinux() {
        List<String> customFilesListUnix = new ArrayList<>();
        customFilesListUnix.add("/etc/opt/novell/apache2/conf/extra/httpd-multilang-errordoc.conf");
        customFilesListUnix.add("/opt/novell/apache2/share/apache2/error/include/top.html");
        customFilesListUnix.add("/opt/novell/apache2/share/apache2/error/include/bottom.html");
        customFilesListUnix.add("/opt/novell/apache2/share/apache2/error/images/");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/jsp/");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/jsp/logout.jsp");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/jsp/logoutSuccess.jsp");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/jsp/err.jsp");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/images/");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/WEB-INF/lib/");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/nesp/WEB-INF/nidpmonitor.txt");
        customFilesListUnix.add("/opt/novell/nam/mag/conf/tomcat.conf");
        customFilesListUnix.add("/opt/novell/nam/mag/webapps/agm/WEB-INF/config/current/ErrorPagesConfig.xml");
        return customFilesListUnix;
    }
    /**
     * Holds 12 entries against 13 in the Linux AG list, with no counterpart to tomcat.conf.
     * Entries at the same index in the two lists therefore do not always match. The doubled
     * backslashes are Java escapes, so each pair is one backslash at runtime. Like the Linux list,
     * it is a fresh mutable list per call.
     */
    public static List<String> getAGCustomFilesWindows() {
        List<String> customFilesListWindows = new ArrayList<>();
        customFilesListWindows.add("C:\\Program Files\\Novell\\apache\\conf\\extra\\httpd-multilang-errordoc.conf");
        customFilesListWindows.add("C:\\Program Files\\Novell\\apache\\error\\include\\top.html");
        customFilesListWindows.add("C:\\Program Files\\Novell\\apache\\error\\include\\bottom.html");
        customFilesListWindows.add("C:\\Program Files\\Novell\\apache\\error\\images\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\jsp\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\jsp\\logout.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\jsp\\logoutSuccess.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\jsp\\err.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\images\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\WEB-INF\\lib\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nesp\\WEB-INF\\nidpmonitor.txt");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\agm\\WEB-INF\\config\\current\\ErrorPagesConfig.xml");
        return customFilesListWindows;
    }


    /**
     * Holds 16 entries, returned in a new list on each call. Directory-style entries with a
     * trailing separator sit next to files inside them, e.g. jsp/ and jsp/main.jsp. One entry,
     * bcsLogin.conf, lies outside the nidp web application tree.
     */
    public static List<String> getIdpCustomFilesLinux() {
        List<String> customFilesListUnix = new ArrayList<>();
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/main.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/nidp.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/login.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/logout.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/logoutSuccess.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/err.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/jsp/socialauth_icons.jsp");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/images/");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/WEB-INF/classes/");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/WEB-INF/lib/");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/WEB-INF/sun-jaxws.xml");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/WEB-INF/nidpmonitor.txt");
        customFilesListUnix.add("/opt/novell/nam/idp/webapps/nidp/classUtils/cic_linux.txt");
        customFilesListUnix.add("/opt/novell/java/jre/lib/security/bcsLogin.conf");
        customFilesListUnix.add("/opt/novell/nam/idp/conf/tomcat.conf");
        return customFilesListUnix;
    }

    /**
     * Holds 15 entries against 16 in the Linux IDP list, again with no tomcat.conf counterpart. It
     * names cic_windows.txt where the Linux list names cic_linux.txt, so the two lists differ in
     * content as well as separators.
     */
    public static List<String> getIdpCustomFilesWindows() {
        List<String> customFilesListWindows = new ArrayList<>();
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\main.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\nidp.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\login.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\logout.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\logoutSuccess.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\err.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\jsp\\socialauth_icons.jsp");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\images\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\WEB-INF\\classes\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\WEB-INF\\lib\\");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\WEB-INF\\sun-jaxws.xml");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\WEB-INF\\nidpmonitor.txt");
        customFilesListWindows.add("C:\\Program Files\\Novell\\Tomcat\\webapps\\nidp\\classUtils\\cic_windows.txt");
        customFilesListWindows.add("C:\\Program Files\\Novell\\jre\\lib\\security\\bcsLogin.conf");
        return customFilesListWindows;
    }

}
