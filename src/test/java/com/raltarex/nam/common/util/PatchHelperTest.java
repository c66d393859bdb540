/*
 * Checks that PatchHelper reports the installed patches and the version they produce, using patch
 * jars that install lays out under the patch path. The system property that names the path is set
 * just before the first query and cleared afterwards.
 */
package com.raltarex.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchHelperTest {

    @TempDir
    Path patchPath;

    void install(String name) throws Exception {
        // Each patch goes in installed/<name>/<name>.patch. It is a jar that holds only
        // META-INF/patchconfig.xml with the patch name and the version it applies to.
        Path folder = Files.createDirectories(patchPath.resolve("installed").resolve(name));
        try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(folder.resolve(name + ".patch")))) {
            jos.putNextEntry(new JarEntry("META-INF/patchconfig.xml"));
            jos.write(("<PatchConfig name=\"" + name + "\" applicableVersion=\"5.0.1.0\"/>").getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void installedPatchesGiveThePatchedVersion() throws Exception {
        install("HF2-120");
        install("HF1-110");
        install("HF2-99");
        // PatchHelper reads the patch path once, when it is first asked.
        System.setProperty("com.raltarex.nam.patching.patchpath", patchPath.toString());
        try {
            assertTrue(PatchHelper.isThereAPatch());
            // HF2-99 is expected before HF2-120, so builds compare as numbers, not as text. The
            // patched version takes hotfix 2 and build 120, the largest of each among the three
            // patches, in place of 0 and 100.
            assertEquals("HF1-110, HF2-99, HF2-120", PatchHelper.getPatchVersion());
            assertEquals("5.0.1.2-120", PatchHelper.getPatchVersion("5.0.1.0-100"));
        } finally {
            System.clearProperty("com.raltarex.nam.patching.patchpath");
        }
    }
}
