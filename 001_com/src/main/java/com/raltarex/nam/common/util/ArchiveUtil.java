package com.raltarex.nam.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.Calendar;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Static helpers that pack and unpack tar.gz and restore POSIX mode, owner and group on Linux.
 * They trace their work to archivelog.log in java.io.tmpdir.
 */
@SuppressWarnings("Duplicates")
public class ArchiveUtil {

    // Copy Buffer
    private static byte[] m_copyBuffer = new byte[4096];

    /**
     * Uncompress data from tar.gz and restore file attributes on Linux
     *
     * @param tarFile
     * @param dest
     * @return
     * @throws IOException
     */
    public static boolean uncompressTarGZ(File tarFile, File dest) throws IOException {

        // The "-#-" marker deletes the previous archive log, so each extraction starts a fresh
        // trace.
        logToArchiveLog("-#-");

        boolean success = false;

        // Open input streams to connect with tar.gz
        try (TarArchiveInputStream tarIn = new TarArchiveInputStream(
                new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(tarFile))))) {

            // Get 1st content
            TarArchiveEntry tarEntry = tarIn.getNextTarEntry();
            File destPath = null;

            // Entries are processed in archive order. A directory entry uses createDirectory,
            // which needs its parent to exist already; file entries create any missing parents
            // themselves.
            while (tarEntry != null) {

                // An entry whose canonical path leaves dest, such as "../x", aborts the whole
                // extraction with an IOException.
                destPath = resolveEntryFile(dest, tarEntry.getName());

                logToArchiveLog("Parent file : " + destPath.getParentFile().getPath());

                // If entry is a folder and doesn't exist then create one
                // otherwise copy the files from input stream
                if (tarEntry.isDirectory()) {

                    // Create Directory
                    if (!destPath.exists())
                        Files.createDirectory(destPath.toPath());

                } else {

                    // Create parent directory if not exist
                    if (destPath.getParentFile() != null && !destPath.getParentFile().exists())
                        Files.createDirectories(Paths.get(destPath.getParent())).toFile().exists();

                    // Open stream to write extracted content
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destPath))) {

                        // Copy bytes from input to output stream
                        IOUtils.copy(tarIn, out);

                    }

                }

                // If Linux reset the attributes
                if (isLinux()) {

                    // Attributes are applied after the content is written, for directories too. A
                    // failure here is only logged, and extraction goes on.
                    logToArchiveLog(
                            "Attribute Set for " + destPath.getPath() + " : " + setFileAttributes(Paths
                                    .get(destPath.getPath()), tarEntry));
                }

                // Read next entry
                tarEntry = tarIn.getNextTarEntry();

            }

            // All entries extracted
            success = true;

        } catch (FileNotFoundException e) {
            // Each failure is logged and rethrown unchanged; files already extracted stay on disk.
            logToArchiveLog("Exception : " + e);
            throw e;
        } catch (IOException e) {
            logToArchiveLog("Exception : " + e);
            throw e;
        } catch (Throwable e) {
            logToArchiveLog("Exception : " + e);
            throw e;
        }

        // This is only ever true here, because every failure leaves by exception.
        return success;
    }

    /**
     * Uncompress data from tar.gz
     * 
     * @param tarFile
     * @param dest
     * @return
     * @throws IOException
     */
    public static boolean uncompressTarGZInAc(File tarFile, File dest, String StopAtFile)
            throws IOException {

        // Same extraction as uncompressTarGZ, without restoring attributes. It stops after the
        // first entry whose file name contains StopAtFile, and later entries are never read.
        logToArchiveLog("-#-");

        boolean success = false;

        // Open input streams to connect with tar.gz
        try (TarArchiveInputStream tarIn = new TarArchiveInputStream(
                new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(tarFile))))) {

            // Get 1st content
            TarArchiveEntry tarEntry = tarIn.getNextTarEntry();
            File destPath = null;

            while (tarEntry != null) {

                destPath = resolveEntryFile(dest, tarEntry.getName());

                logToArchiveLog("Parent file : " + destPath.getParentFile().getPath());

                // If entry is a folder and doesn't exist then create one
                // otherwise copy the files from input stream
                if (tarEntry.isDirectory()) {

                    // Create Directory
                    if (!destPath.exists())
                        Files.createDirectory(destPath.toPath());

                } else {

                    // Create parent directory if not exist
                    if (destPath.getParentFile() != null && !destPath.getParentFile().exists())
                        Files.createDirectories(Paths.get(destPath.getParent())).toFile().exists();

                    // Open stream to write extracted content
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destPath))) {

                        // Copy bytes from input to output stream
                        IOUtils.copy(tarIn, out);

                    }

                }

                // If File to stop archive process was found break out
                if (StopAtFile != null && destPath.getName().contains(StopAtFile)) {

                    // The match is a substring of the last path element, so "conf" matches
                    // "app.conf". The matching entry has already been written at this point.
                    success = true;
                    break;

                }

                // Read next entry
                tarEntry = tarIn.getNextTarEntry();
            }
            // Extraction finished
            success = true;

        } catch (FileNotFoundException e) {
            logToArchiveLog("Exception : " + e);
            throw e;
        } catch (IOException e) {
            logToArchiveLog("Exception : " + e);
            throw e;
        } catch (Throwable e) {
            logToArchiveLog("Exception : " + e);
            throw e;
        }

        // Returns true whether or not the stop file was found; a null StopAtFile extracts
        // everything.
        return success;
    }

    /**
     * Canonical paths resolve ".." and existing symlinks. Path.startsWith compares whole name
     * elements, so "/opt/app2/x" is not inside "/opt/app".
     */
    private static File resolveEntryFile(File dest, String entryName) throws IOException {
        File destPath = new File(dest, entryName);
        Path basePath = dest.getCanonicalFile().toPath();
        Path entryPath = destPath.getCanonicalFile().toPath();
        if (!entryPath.startsWith(basePath))
            throw new IOException("Entry is outside of the target directory: " + entryName);
        // Returns the path as built from dest, not the canonical one.
        return destPath;
    }

    /**
     * Check if running os is linux
     * 
     * @return
     */
    public static boolean isLinux() {
        // Case-insensitive match on "linux" or "unix" in os.name; every other system counts as not
        // Linux.
        return (System.getProperty("os.name").toLowerCase().contains("linux")
                || System.getProperty("os.name").toLowerCase().contains("unix"));
    }

    /**
     * Store structure of tar file in an archive log
     * 
     * @param data
     */
    public static void logToArchiveLog(String data) {

        // Null input is ignored.
        if (data == null)
            return;
        // Indication to create a new log file means
        if (data.trim().equalsIgnoreCase("-#-")) {

            // Delete the old log
            deleteDirOrFile(Paths.get(System.getProperty("java.io.tmpdir") + File.separator + "archivelog.log"));

            // The marker itself is never written to the log.
            return;
        }

        // Each line gets a locale-formatted timestamp prefix and a trailing newline.
        data = Calendar.getInstance().getTime().toLocaleString() + " : " + data + "\n";

        try {
            // CREATE with APPEND makes the file on first write and appends afterwards. Every
            // caller shares this one file.
            Files.write(Paths.get(new File(System.getProperty("java.io.tmpdir") + File.separator + "archivelog.log")
                    .toURI()), data.getBytes("utf-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {

            // Write failures are printed and swallowed, so logging never makes the caller fail.
            e.printStackTrace();

        }

    }

    /**
     * Delete Directory recursively or a file. Should be used in need
     * 
     * @param deletePath
     * @return
     */
    public static boolean deleteDirOrFile(Path deletePath) {

        // Any IOException yields false, possibly after part of a tree was already deleted. A path
        // that doesn't exist fails in Files.delete, so the first log reset returns false.
        try {

            // If File delete it
            if (deletePath.toFile().isDirectory() == false)
                Files.delete(deletePath);

            // Else traverse and delete from this directory
            else
                Files.walkFileTree(deletePath, new FileVisitor<Path>() {

                    // walkFileTree runs without FOLLOW_LINKS, so symbolic links arrive here and
                    // are removed as links; their targets stay.
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

                        // Delete the file
                        Files.delete(file);

                        return FileVisitResult.CONTINUE;
                    }

                    // An entry that can't be read is still deleted. If that delete throws, the
                    // walk stops and the method returns false.
                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {

                        // File couldn't be visit for delete but ignore and delete
                        Files.delete(file);

                        return FileVisitResult.CONTINUE;
                    }

                    // This runs after all children are gone; Files.delete fails on a directory
                    // that isn't empty.
                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

                        // If no exception occurred
                        if (exc == null) {

                            // If every children is deleted then delete this directory
                            Files.delete(dir);

                            return FileVisitResult.CONTINUE;

                        } else
                            throw exc;

                    }

                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {

                        return FileVisitResult.CONTINUE;
                    }
                });

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Applies mode, then owner, then group from the entry. An IOException at any step, such as an
     * unknown user name, skips the rest and returns false.
     */
    private static boolean setFileAttributes(Path filePath, TarArchiveEntry tarEntry) {

        boolean success = false;

        try {

            logToArchiveLog("_____________________________________");
            logToArchiveLog("File : " + filePath);
            logToArchiveLog("User : " + tarEntry.getUserName());
            logToArchiveLog("Group : " + tarEntry.getGroupName());
            logToArchiveLog("Permission in mode : " + tarEntry.getMode());
            // The mask 0777 keeps only the permission bits; e.g. mode 0100755 gives "755" and then
            // "rwxr-xr-x". %03o pads to three digits, so 05 gives "005".
            logToArchiveLog("Permission in Pattern : " + convertPermissionIntToString(
                    String.format("%03o", tarEntry.getMode() & 0777).toCharArray()));
            logToArchiveLog("_____________________________________");

            Files.setPosixFilePermissions(filePath, PosixFilePermissions
                    .fromString(convertPermissionIntToString(String.format("%03o", tarEntry.getMode() & 0777).toCharArray())));

            UserPrincipalLookupService principalLookUpService = FileSystems.getDefault()
                    .getUserPrincipalLookupService();
            UserPrincipal owner = principalLookUpService.lookupPrincipalByName(tarEntry.getUserName());
            Files.setOwner(filePath, owner);

            GroupPrincipal group = principalLookUpService.lookupPrincipalByGroupName(tarEntry.getGroupName());
            // The group is set without following symlinks, while the permission and owner calls
            // above use the defaults, which follow them.
            Files.getFileAttributeView(filePath, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).setGroup(
                    group);

            success = true;
        } catch (IOException e) {

            e.printStackTrace();
            logToArchiveLog(e + "");

        }

        return success;
    }

    /**
     * Compress a file or directory to tar.gz
     *
     * @param sourceFile
     * @param outputFile
     * @throws IOException
     */
    public static void compressToTargz(File sourceFile, File outputFile) throws IOException {
        // Open output stream to write output
        try {

            // Open top level archive file stream to write data to tar.gz
            TarArchiveOutputStream tos = new TarArchiveOutputStream(
                    new GzipCompressorOutputStream(new FileOutputStream(outputFile)));

            // Allow long entry names (GNU mode)
            tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);

            // Add Files to tar.gz and close output stream
            doAddFileToTar(tos, "", sourceFile);

            // Close output
            tos.close();

        } catch (Throwable e) {

            // Any failure is logged and rethrown unchanged.
            logToArchiveLog("Error : " + e);
            throw e;

        }

    }

    /**
     * Converts decimal int permission to String patterns
     *
     * @param permModes
     *            char with numeric values 0 - 7 for ugo
     * @return
     */
    public static String convertPermissionIntToString(char[] permModes) {

        // The index is the octal digit, so '7' gives "rwx", '5' gives "r-x" and "644" gives
        // "rw-r--r--".
        String[] charPermissionMap = new String[]{"---", "--x", "-w-", "-wx", "r--", "r-x", "rw-", "rwx"};

        String permPattern = "";

        // A character outside '0'-'7' throws; it is logged and the pattern built so far is
        // returned, e.g. "68" gives "rw-".
        try {
            for (char permChar: permModes)
                permPattern += charPermissionMap[Character.getNumericValue(permChar)];
        } catch (Throwable e) {
            logToArchiveLog(e + "");
        }

        return permPattern;
    }

    /**
     * Convert String permissions into the octal mode of tar.gz
     * 
     * @param permissionStr
     * @return
     */
    public static int convertPermissionStringToInt(String permissionStr) {

        System.out.println("Permission : " + permissionStr);
        // Characters 0-2, 3-5 and 6-8 are summed into the user, group and other digits; characters
        // past the ninth are ignored.
        int userPerm = 0, groupPerm = 0, othersPerm = 0;

        char[] permission = permissionStr.toCharArray();

        // ugo
        for (int i = 0; i < permission.length; i++) {

            if (i >= 0 && i <= 2)
                userPerm += getPermissionCode(permission[i]);
            else if (i >= 3 && i <= 5)
                groupPerm += getPermissionCode(permission[i]);
            else if (i >= 6 && i <= 8)
                othersPerm += getPermissionCode(permission[i]);

        }

        // The three sums are joined as octal digits: "rwxr-x---" gives 7, 5 and 0, then "750",
        // which is 488 decimal.
        return Integer.parseInt(userPerm + "" + groupPerm + "" + othersPerm, 8);
    }

    /**
     * Convert string permission into decimal value for r,w,x and '-'(no permission)
     * 
     * @param permChar
     * @return
     */
    public static int getPermissionCode(char permChar) {

        // 'r' is 4, 'w' is 2, 'x' is 1 and '-' is 0; any other character yields -1.
        if (permChar == '-')
            return 0;
        else if (permChar == 'r')
            return 4;
        else if (permChar == 'w')
            return 2;
        else if (permChar == 'x')
            return 1;
        else
            return -1;
    }

    /**
     * Store Files to tar.gz
     *
     * @param taros
     * @param srcFileName
     * @param srcFile
     * @throws IOException
     */
    private static void doAddFileToTar(TarArchiveOutputStream taros, String srcFileName,
                                       File srcFile) throws IOException {

        // Entry names are the parent name, "/" and the file name. The top call with "" turns
        // /opt/app into "app", then "app/conf". A directory's entry is written before its
        // children, which are added recursively in listFiles order. A source that doesn't exist
        // writes nothing.
        try {

            // Generate entry path
            srcFileName = srcFileName + (srcFileName.isEmpty() ? "" : (srcFileName.endsWith("/") ? "" : "/")) + srcFile
                    .getName();

            // Tar Archive Entry
            TarArchiveEntry tarArchiveEntry = null;

            // If file exists copy to tar.gz
            if (srcFile.exists()) {

                // If Directory create archive entry
                if (srcFile.isDirectory()) {

                    // The trailing separator makes TarArchiveEntry treat the name as a directory.
                    String directoryPath = srcFileName;
                    directoryPath = directoryPath.endsWith(File.separatorChar + "") ? directoryPath
                            : directoryPath + File.separatorChar;

                    logToArchiveLog("A Directory : " + directoryPath);

                    // Generate directory entry
                    tarArchiveEntry = new TarArchiveEntry(directoryPath);

                }
                // If file create archive entry
                else {

                    logToArchiveLog("A File");

                    // The library fills in size and modification time from the file itself.
                    tarArchiveEntry = taros.createArchiveEntry(srcFile, srcFileName);

                }

                // Check if Linux also store file attributes
                if (isLinux()) {

                    logToArchiveLog("--------------------------------------------------------------");
                    logToArchiveLog(srcFile.getPath());
                    logToArchiveLog("Group : " + getGroup(srcFile).getName());
                    logToArchiveLog("User : " + getOwner(srcFile).getName());
                    logToArchiveLog("Mode : " + convertPermissionStringToInt(PosixFilePermissions
                            .toString(Files.getPosixFilePermissions(Paths.get(srcFile.getPath())))));
                    logToArchiveLog("--------------------------------------------------------------");

                    // On Linux, owner, group and mode are read from the live file. These are the
                    // values setFileAttributes restores on extraction, e.g. "rw-r--r--" is stored
                    // as 0644.
                    tarArchiveEntry.setGroupName(getGroup(srcFile).getName());
                    tarArchiveEntry.setUserName(getOwner(srcFile).getName());
                    tarArchiveEntry.setMode(convertPermissionStringToInt(PosixFilePermissions
                            .toString(Files.getPosixFilePermissions(Paths.get(srcFile.getPath())))));
                }

                // Add archive entry to stream
                taros.putArchiveEntry(tarArchiveEntry);

                logToArchiveLog("Added to entry");

                // If File, Copy files to output stream
                if (srcFile.isFile()) {

                    // Only regular files get a body; directory entries are closed with no data.
                    copyFileToOutputStream(taros, srcFile);

                    // Store data in log to generate structure

                    logToArchiveLog("Copied");

                }

                // Close entry for next
                taros.closeArchiveEntry();

                logToArchiveLog("Entry closed");

            }

            // If directory get children and call recursively
            if (srcFile.isDirectory())
                for (File f: srcFile.listFiles())
                    doAddFileToTar(taros, srcFileName, f);

        } catch (Throwable e) {

            // Each recursion level logs and rethrows, so one failure can appear several times in
            // the log.
            logToArchiveLog("Error While Archiving : " + e);
            throw e;

        }

    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    private static UserPrincipal getOwner(File file) throws IOException {

        // If Linux get owner of this file
        if (isLinux()) {

            // If file exists return the owner
            if (file.exists())
                return Files.getOwner(file.toPath(), LinkOption.NOFOLLOW_LINKS);

            // Call recursively until an existing parent is found
            else
                return getOwner(file.getParentFile());
        }

        // If Not Linux throw un-supported exception
        else
            throw new UnsupportedOperationException("Not supportd for windows");
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    private static GroupPrincipal getGroup(File file) throws IOException {

        // If Linux get group of this file
        if (isLinux()) {

            // If file exists return the group
            if (file.exists()) {
                // The group is read without following symlinks. A missing file falls back to its
                // nearest existing parent, and non-Linux systems throw
                // UnsupportedOperationException, as getOwner does.
                return Files
                        .readAttributes(file.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group();

            }

            // Call recursively until an existing parent is found
            else
                return getGroup(file.getParentFile());
        }

        // If Not Linux throw un-supported exception
        else
            throw new UnsupportedOperationException("Not supportd for windows");

    }

    /**
     * Copy File to output stream
     * 
     * @param output
     * @param file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void copyFileToOutputStream(OutputStream output, File file) throws FileNotFoundException, IOException {

        // File Size
        long size = file.length();

        // Open stream to read File data
        FileInputStream fis = new FileInputStream(file);

        // Read the file
        while (size > 0) {
            // Reads at most the length measured at the start, in chunks of up to 4096 bytes. A
            // 10000-byte file goes as 4096, 4096 and 1808, and it stops early if the stream ends.
            int nMax = (int) Math.min(size, m_copyBuffer.length);
            int nBytes = fis.read(m_copyBuffer, 0, nMax);
            if (nBytes < 0)
                break;
            // write this data out to our packet
            output.write(m_copyBuffer, 0, nBytes);
            size -= nBytes;
        }

        fis.close();

    }

    /**
     * 
     * @param file
     * @param input
     * @param length
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void copyInputStreamToFile(File file, InputStream input, long length)
            throws FileNotFoundException, IOException {

        int nBytes, nMax;

        FileOutputStream fos = new FileOutputStream(file);

        // File Size
        long size = length;

        // Read the file
        while (size > 0) {
            // Writes at most length bytes, fewer if input ends first, and bytes beyond length stay
            // unread. A length of zero or less leaves an empty file.
            nMax = (int) Math.min(size, m_copyBuffer.length);
            nBytes = input.read(m_copyBuffer, 0, nMax);
            if (nBytes < 0)
                break;
            // write this data out to our packet
            fos.write(m_copyBuffer, 0, nBytes);
            size -= nBytes;
        }

        fos.close();

    }

}
