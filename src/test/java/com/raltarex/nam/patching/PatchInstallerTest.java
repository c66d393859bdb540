/*
 * Runs the patch installer and the product-info mains as separate JVMs against a fake installation
 * in a temporary folder, then checks the console, the logs and the files. setUp builds the
 * installation, a service script that logs its argument, and a package list. patch writes patch
 * jars. run starts the child JVM with patch and log paths under the temporary folder and collects
 * its output. The last two tests call JarMender, FileMender and ScriptMender directly in this JVM.
 */
package com.raltarex.nam.patching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs PatchInstaller as a user does, in a child JVM, on patches written by the test.
 */
class PatchInstallerTest {

    static final String INSTALLER = PatchInstaller.class.getName();
    /**
     * Placed before the main class name, this becomes a system property of the child JVM and turns
     * off the signed-patch requirement for that run.
     */
    static final String UNSIGNED = "-Dcom.raltarex.nam.patching.enforcesignedpatches=false";

    @TempDir
    Path dir;
    /**
     * The fake installation that every patch targets: a.txt, b.txt, s.sh and lib/x.jar.
     */
    Path app;
    /**
     * A file listing the installed packages, handed to the child through the RPM_PACKAGE_LIST
     * variable. Tests rewrite it to change the version the installer sees.
     */
    Path packages;
    /** The console of the last run. */
    String console;

    @BeforeEach
    void setUp() throws IOException {
        app = dir.resolve("app");
        Files.createDirectories(app.resolve("lib"));
        Files.writeString(app.resolve("a.txt"), "old a");
        Files.writeString(app.resolve("b.txt"), "old b");
        Files.writeString(app.resolve("s.sh"), "old s");
        writeJar(app.resolve("lib/x.jar"), Map.of("com/x/A.class", "old A", "com/x/B.class", "B"));
        Path service = dir.resolve("service.sh");
        // Appends its first argument to service.log, so each time the installer stops and then
        // starts the service, it adds the lines stop and start.
        Files.writeString(service, "#!/bin/sh\necho \"$1\" >> " + dir.resolve("service.log") + "\n");
        assertTrue(service.toFile().setExecutable(true));
        packages = dir.resolve("packages");
        Files.writeString(packages, "novell-devman-5.0.1.0-123.noarch\n");
    }

    /**
     * Writes each map entry as a jar entry with UTF-8 content, in the map's iteration order.
     */
    static void writeJar(Path jar, Map<String, String> entries) throws IOException {
        try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                jos.putNextEntry(new JarEntry(e.getKey()));
                jos.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, String> readJar(Path jar) throws IOException {
        // Collects the entries in a TreeMap. Map equality ignores order, so the result compares
        // directly with Map.of expectations.
        Map<String, String> entries = new TreeMap<>();
        try (JarFile jf = new JarFile(jar.toFile())) {
            for (JarEntry je : Collections.list(jf.entries())) {
                entries.put(je.getName(), new String(jf.getInputStream(je).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /** A patch with a FileMender, a ScriptMender, a JarMender and a file under a default folder. */
    Path patch(String name, String contains, boolean allSources) throws IOException {
        // %1$s is the patch name, %2$s the names it contains and %3$s the temporary folder, so
        // every service, folder and target is an absolute path inside that folder.
        String config = String.format("<PatchConfig name=\"%1$s\" applicableVersion=\"5.0.1.0\" contains=\"%2$s\">"
                + "<LinuxServices><Service name=\"%3$s/service.sh\"/></LinuxServices>"
                + "<LinuxDefaultFolders><Folder>%3$s/app</Folder></LinuxDefaultFolders><Patch id=\"P1\">"
                + "<FileMender><Source>files/a.txt</Source><LinuxTargets><Target>%3$s/app/a.txt</Target>"
                + "<IfExists>%3$s/app</IfExists></LinuxTargets></FileMender>"
                + "<ScriptMender><Source>files/s.sh</Source><LinuxTargets><Target>%3$s/app/s.sh</Target>"
                + "<IfExists>%3$s/app</IfExists></LinuxTargets></ScriptMender>"
                + "<JarMender><Sources><Source>com/x/A.class</Source></Sources>"
                + "<LinuxTargets><Target>%3$s/app/lib/x.jar</Target></LinuxTargets></JarMender>"
                + "</Patch></PatchConfig>", name, contains, dir);
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("META-INF/patchconfig.xml", config);
        // Leaving out files/a.txt gives a patch whose FileMender source is missing, and
        // verification rejects it.
        if (allSources) {
            entries.put("files/a.txt", "new a");
        }
        entries.put("files/s.sh", "new s");
        entries.put("com/x/A.class", "new A");
        // Named Linux followed by the absolute path of app/b.txt, which lies in the default
        // folder. No mender is declared for it, yet installing replaces b.txt.
        entries.put("Linux" + app.resolve("b.txt"), "new b");
        // Patches with the same name overwrite the same file in the temporary folder.
        Path patch = dir.resolve(name + ".patch");
        writeJar(patch, entries);
        return patch;
    }

    /** Runs a main class as the README starts it; returns the console and the log. */
    String run(String... args) throws Exception {
        // The child uses the running JDK and the test classpath; --add-opens lets code in the
        // unnamed module reach into java.util.logging by reflection.
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "-Djava.util.logging.config.file=" + Paths.get("003_patching/logging.properties").toAbsolutePath(),
                "-Dcom.raltarex.nam.patching.patchpath=" + dir.resolve("patches"),
                "-Dcom.raltarex.nam.patching.logpath=" + dir.resolve("log"),
                "-Dcom.raltarex.nam.patching.enableautomation=true",
                "-cp", System.getProperty("java.class.path")));
        // The arguments come after -cp, so JVM options such as UNSIGNED must come before the main
        // class name in args.
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // The stubs folder goes first on PATH, so its commands are found before the system's.
        pb.environment().put("PATH", Paths.get("stubs").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        pb.environment().put("RPM_PACKAGE_LIST", packages.toString());
        Process p = pb.start();
        // All the output is read before waitFor, so a child that fills the pipe cannot block while
        // the test waits for it.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        console = output;
        Path log = dir.resolve("log");
        if (Files.isDirectory(log)) {
            try (Stream<Path> files = Files.list(log)) {
                // Each log file is appended to the output and then deleted, so the next run
                // returns only its own log lines.
                for (Path f : (Iterable<Path>) files::iterator) {
                    output += Files.readString(f);
                    Files.delete(f);
                }
            }
        }
        return output;
    }

    @Test
    void queryAllPrintsTheProductVersionFromTheRpmDatabase() throws Exception {
        String out = run(INSTALLER, "-qa");
        // The version comes from the package list; with nothing installed, the text shows a
        // trailing dot and no patch list.
        assertTrue(out.contains("Version 5.0.1.0-123. with no patches"), out);

        // With a package list that lacks the expected package name, the installer reports that
        // nothing is installed.
        Files.writeString(packages, "novell-idp-5.0.1.0-123.noarch\n");
        out = run(INSTALLER, "-qa");
        assertTrue(out.contains("Access Manager component(s) are not installed on this system."), out);
    }

    @Test
    void productInfoMainsPrintTheVersion() throws Exception {
        assertTrue(run(ProductInfoProvider.class.getName()).contains("Product Version - 5.0.1.0-123"));
        assertTrue(run(AMProductInfo.class.getName()).contains("Version 5.0.1.0-123"));
    }

    @Test
    void listAndVerifyAPatchFile() throws Exception {
        // -qpl prints the parsed patch, including each mender and its sources.
        String out = run(INSTALLER, "-qpl", patch("HF1-101", "", true).toString());
        assertTrue(out.contains("name=HF1-101") && out.contains("JarMender[") && out.contains("sources=[com/x/A.class]"), out);
        assertTrue(run(INSTALLER, "-v", patch("HF1-101", "", true).toString()).contains("HF1-101.patch is valid."));

        // Only the name differs from the valid patch above, and this name is refused.
        out = run(INSTALLER, "-v", patch("Fix1-101", "", true).toString());
        assertTrue(out.contains("The patch name Fix1-101 is invalid"), out);
        out = run(INSTALLER, "-v", patch("HF1-101", "", false).toString());
        assertTrue(out.contains("The patch source files/a.txt for patch ID P1 does not exist.") && out.contains("Invalid patch."), out);
    }

    @Test
    void installRefusesAnUnsignedPatchUnlessTheCheckIsSwitchedOff() throws Exception {
        String patch = patch("HF1-101", "", true).toString();
        // Without UNSIGNED the patch is refused: the log gives the reason, the console points to
        // the log, and no target changes.
        String out = run(INSTALLER, "-i", patch);
        assertTrue(out.contains("is not signed by RaltaRex"), out);
        assertTrue(console.contains("Unable to install " + patch + ". Refer to the log"), console);
        assertEquals("old a", Files.readString(app.resolve("a.txt")));

        out = run(UNSIGNED, INSTALLER, "-i", patch);
        // With the check off, every target changes. The JarMender replaces A.class and keeps
        // B.class, the services stop and start once, and the patch file is kept under
        // installed/<name>.
        assertTrue(out.contains("Installed " + patch), out);
        assertEquals("new a", Files.readString(app.resolve("a.txt")));
        assertEquals("new b", Files.readString(app.resolve("b.txt")));
        assertEquals("new s", Files.readString(app.resolve("s.sh")));
        assertEquals(Map.of("com/x/A.class", "new A", "com/x/B.class", "B"), readJar(app.resolve("lib/x.jar")));
        assertEquals("stop\nstart\n", Files.readString(dir.resolve("service.log")));
        assertTrue(Files.exists(dir.resolve("patches/installed/HF1-101/HF1-101.patch")));

        // Installing a patch with the same name again is refused.
        out = run(UNSIGNED, INSTALLER, "-i", patch);
        assertTrue(out.contains("The patch HF1-101 is already installed."), out);
    }

    @Test
    void queryRestartAndEraseAnInstalledPatch() throws Exception {
        String patch = patch("HF1-101", "", true).toString();
        run(UNSIGNED, INSTALLER, "-i", patch);

        String out = run(INSTALLER, "-q", "HF1-101");
        assertTrue(out.contains("Details of HF1-101.patch are") && out.contains("name=HF1-101"), out);
        assertTrue(run(INSTALLER, "-q", "HF9-109").contains("HF9-109 is not installed."));

        // -t with the patch file restarts that patch's services, so a second stop and start are
        // logged.
        run(INSTALLER, "-t", patch);
        assertEquals("stop\nstart\nstop\nstart\n", Files.readString(dir.resolve("service.log")));

        // -e puts every target back, including the jar with its untouched B.class, and moves the
        // patch into a subfolder of patches/erased whose name the test leaves open.
        out = run(INSTALLER, "-e", "HF1-101");
        assertTrue(out.contains("Removed the patch HF1-101."), out);
        assertEquals("old a", Files.readString(app.resolve("a.txt")));
        assertEquals("old b", Files.readString(app.resolve("b.txt")));
        assertEquals("old s", Files.readString(app.resolve("s.sh")));
        assertEquals(Map.of("com/x/A.class", "old A", "com/x/B.class", "B"), readJar(app.resolve("lib/x.jar")));
        assertFalse(Files.exists(dir.resolve("patches/installed/HF1-101")));
        try (Stream<Path> erased = Files.list(dir.resolve("patches/erased"))) {
            assertTrue(erased.anyMatch(p -> Files.exists(p.resolve("HF1-101/HF1-101.patch"))));
        }
    }

    @Test
    void installRefusesAContainedOrConflictingPatch() throws Exception {
        // HF2-102 declares that it contains HF1-101.
        run(UNSIGNED, INSTALLER, "-i", patch("HF2-102", "HF1-101", true).toString());

        String out = run(UNSIGNED, INSTALLER, "-i", patch("HF1-101", "", true).toString());
        assertTrue(out.contains("is already installed as part of [HF2-102]"), out);
        // HF3-103 patches the same targets as the installed HF2-102, so it is refused.
        out = run(UNSIGNED, INSTALLER, "-i", patch("HF3-103", "", true).toString());
        assertTrue(out.contains("The patch HF3-103 contains a target already patched."), out);
        // HF1-10 is not the contained HF1-101, so it is refused as a conflict rather than as
        // already installed.
        out = run(UNSIGNED, INSTALLER, "-i", patch("HF1-10", "", true).toString());
        assertTrue(out.contains("The patch HF1-10 contains a target already patched."), out);

        // HF10-110 declares that it contains HF2-102, so it may patch the same targets.
        run(UNSIGNED, INSTALLER, "-i", patch("HF10-110", "HF2-102", true).toString());
        out = run(INSTALLER, "-qa");
        // The fourth version number and the build come from HF10-110 (10 and 110) and replace 0
        // and 123. Both installed patches are listed.
        assertTrue(out.contains("Version 5.0.1.10-110 with patches HF2-102 [containing [HF1-101] ] and HF10-110"), out);
    }

    @Test
    void failedInstallStartsTheStoppedServicesAgain() throws Exception {
        // A file that is not a jar sits at the jar target, so the JarMender fails. The stopped
        // services are still started again, and a.txt ends with its old content.
        Files.writeString(app.resolve("lib/x.jar"), "not a jar");
        String out = run(UNSIGNED, INSTALLER, "-i", patch("HF1-101", "", true).toString());
        assertTrue(out.contains("Unable to install"), out);
        assertEquals("stop\nstart\n", Files.readString(dir.resolve("service.log")));
        assertEquals("old a", Files.readString(app.resolve("a.txt")));

        writeJar(app.resolve("lib/x.jar"), Map.of("com/x/A.class", "old A", "com/x/B.class", "B"));
        // This time the jar is valid, but patches/installed is a link to a folder that does not
        // exist. The install still fails, the services restart once more, and a.txt keeps its old
        // content.
        Files.createSymbolicLink(dir.resolve("patches/installed"), dir.resolve("missing"));
        out = run(UNSIGNED, INSTALLER, "-i", patch("HF1-101", "", true).toString());
        assertTrue(out.contains("Unable to install"), out);
        assertEquals("stop\nstart\nstop\nstart\n", Files.readString(dir.resolve("service.log")));
        assertEquals("old a", Files.readString(app.resolve("a.txt")));
    }

    @Test
    void revertRestoresTargetsNamedThroughALinkedFolder() throws Exception {
        // The targets are named through a link to app, while the checks read the real files under
        // app.
        Path link = Files.createSymbolicLink(dir.resolve("link"), app);
        Path target = link.resolve("lib/x.jar");
        Path patchJar = dir.resolve("p.jar");
        writeJar(patchJar, Map.of("com/x/A.class", "new A", "files/a.txt", "new a"));
        JarMender jm = new JarMender();
        jm.addSource("com/x/A.class");
        jm.addTarget(target.toString());
        FileMender fm = new FileMender();
        fm.addSource("files/a.txt");
        fm.addTarget(link.resolve("a.txt").toString());
        String backup = dir.resolve("backup").toString();
        // Backups are taken before mending, so revert has the original files to restore.
        jm.backup(backup);
        fm.backup(backup);
        try (JarFile jf = new JarFile(patchJar.toFile())) {
            jm.mend(jf, null);
            fm.mend(jf, null);
        }
        assertEquals(Map.of("com/x/A.class", "new A", "com/x/B.class", "B"), readJar(target));
        assertEquals("new a", Files.readString(app.resolve("a.txt")));
        // Reverting through the same linked paths must restore the files the link points to.
        jm.revert(backup, null);
        fm.revert(backup, null);
        assertEquals(Map.of("com/x/A.class", "old A", "com/x/B.class", "B"), readJar(target));
        assertEquals("old a", Files.readString(app.resolve("a.txt")));
    }

    @Test
    void scriptMenderRunsAScriptInAFolderWithASpace() throws Exception {
        // The space in the folder name checks that the script path is passed whole.
        Path folder = Files.createDirectories(dir.resolve("my app"));
        Path script = folder.resolve("s.sh");
        Path patchJar = dir.resolve("p.jar");
        // The script writes its first argument into a file named ran beside itself.
        writeJar(patchJar, Map.of("files/s.sh", "#!/bin/sh\necho \"$1\" > \"$(dirname \"$0\")/ran\"\n"));
        ScriptMender sm = new ScriptMender();
        sm.addSource("files/s.sh");
        sm.addTarget(script.toString());
        sm.setMendForcefully(true);
        sm.setDefaultFolder(folder.toString());
        // With apply execution on, mend runs the installed script with the argument apply, as the
        // ran file shows.
        sm.setExecuteApply(true);
        try (JarFile jf = new JarFile(patchJar.toFile())) {
            sm.mend(jf, null);
        }
        assertEquals("apply\n", Files.readString(folder.resolve("ran")));
    }
}
