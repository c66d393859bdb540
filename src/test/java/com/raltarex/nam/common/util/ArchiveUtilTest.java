/*
 * Checks ArchiveUtil's tar.gz round trip in a temporary folder. compressToTargz packs a folder,
 * and uncompressTarGZ unpacks an archive into a target folder and returns true. The tests compare
 * content and POSIX modes after extraction, feed in a hand-built entry with an explicit mode, and
 * feed in an entry whose name climbs out of the target. The POSIX permission calls need a file
 * system that supports them.
 */
package com.raltarex.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveUtilTest {

    /**
     * JUnit gives each test method a fresh folder, and each test builds its own archive and out
     * folder inside it.
     */
    @TempDir
    Path dir;

    @Test
    void compressedFolderUncompressesToTheSameFilesAndModes() throws Exception {
        // The tree under customTAR/conf holds run.sh at the top with mode 750 and data.txt one
        // level down in sub with mode 644.
        Path conf = Files.createDirectories(dir.resolve("customTAR/conf/sub"));
        Path script = Files.writeString(dir.resolve("customTAR/conf/run.sh"), "#!/bin/sh\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-x---"));
        Path data = Files.writeString(conf.resolve("data.txt"), "data");
        Files.setPosixFilePermissions(data, PosixFilePermissions.fromString("rw-r--r--"));
        File archive = dir.resolve("conf.tar.gz").toFile();

        // Extracted paths start with conf/, so entry names begin at the compressed folder itself,
        // not at its parent.
        ArchiveUtil.compressToTargz(dir.resolve("customTAR/conf").toFile(), archive);
        Path out = Files.createDirectories(dir.resolve("out"));
        assertTrue(ArchiveUtil.uncompressTarGZ(archive, out.toFile()));

        assertEquals("#!/bin/sh\n", Files.readString(out.resolve("conf/run.sh")));
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(out.resolve("conf/run.sh"))));
        assertEquals("data", Files.readString(out.resolve("conf/sub/data.txt")));
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(out.resolve("conf/sub/data.txt"))));

        // A folder elsewhere, extracted again over the folders already there
        Path other = Files.createDirectories(dir.resolve("other/sub"));
        Files.writeString(other.resolve("x.txt"), "x");
        // The same archive file is overwritten with the new folder. Extracting it twice into out,
        // where conf already sits, must succeed both times.
        ArchiveUtil.compressToTargz(dir.resolve("other").toFile(), archive);
        assertTrue(ArchiveUtil.uncompressTarGZ(archive, out.toFile()));
        assertTrue(ArchiveUtil.uncompressTarGZ(archive, out.toFile()));
        assertEquals("x", Files.readString(out.resolve("other/sub/x.txt")));
    }

    @Test
    void modeOfATarEntryIsReadInOctal() throws Exception {
        File archive = dir.resolve("plain.tar.gz").toFile();
        try (TarArchiveOutputStream tos = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(Files.newOutputStream(archive.toPath())))) {
            TarArchiveEntry entry = new TarArchiveEntry("plain.txt");
            // 0100640 is an octal literal: 0100000 marks a regular file, and 0640 gives the
            // permission bits, which read as rw-r-----.
            entry.setMode(0100640);
            entry.setUserName(System.getProperty("user.name"));
            entry.setSize(1);
            tos.putArchiveEntry(entry);
            tos.write('p');
            tos.closeArchiveEntry();
        }
        Path out = Files.createDirectories(dir.resolve("out"));
        assertTrue(ArchiveUtil.uncompressTarGZ(archive, out.toFile()));
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(out.resolve("plain.txt"))));
    }

    @Test
    void entryOutsideTheTargetFolderIsRefused() throws Exception {
        File archive = dir.resolve("evil.tar.gz").toFile();
        try (TarArchiveOutputStream tos = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(Files.newOutputStream(archive.toPath())))) {
            byte[] content = "x".getBytes(StandardCharsets.UTF_8);
            // Resolved against out, this name lands in dir itself, one level above the target
            // folder.
            TarArchiveEntry entry = new TarArchiveEntry("../evil.txt");
            entry.setSize(content.length);
            tos.putArchiveEntry(entry);
            tos.write(content);
            tos.closeArchiveEntry();
        }
        Path out = Files.createDirectories(dir.resolve("out"));
        // Extraction must throw, and the check after it shows that nothing was written outside
        // out.
        assertThrows(IOException.class, () -> ArchiveUtil.uncompressTarGZ(archive, out.toFile()));
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }
}
