/*
 * Checks that audit events become CEF lines on a syslog TCP listener, and that they fall back to a
 * local file when no listener can be reached. Each test builds an AuditConfiguration, asks it for
 * named loggers with syslogConfiguration(), and hands the CEF logger to a CEFFormatter. The
 * expected text is then read back from a loopback ServerSocket or from audit_common.log in a
 * per-test temporary directory. Other tests cover the queue-mode reader thread, the secondary JSON
 * logger's choice of server, the loaded event catalogue, and the parsing of the real configuration
 * file.
 */
package com.novell.nam.common.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.nam.common.cef.CEFEventManager;

/**
 * Audit events formatted as CEF and sent to a syslog listener on loopback. The event
 * catalogue /etc/nids_en.lsc is installed by the README's build command.
 */
class AuditTest {

    /**
     * JUnit gives each test a fresh directory, so the fallback file audit_common.log a test reads
     * holds only what that test wrote.
     */
    @TempDir
    Path logDir;

    /**
     * Builds an event whose fields land in fixed CEF keys: target becomes duser, text2 becomes
     * cs1, subTarget becomes cs2, and the success assertion expects value1 to show as
     * src=10.0.1.5.
     */
    static AuditEventBean event(long eventId, String user, String text2, String text3) {
        AuditEventBean event = new AuditEventBean();
        event.setEventId(eventId);
        event.setOriginator("idp-1");
        event.setTarget(user);
        event.setSubTarget("session-42");
        event.setText2(text2);
        event.setText3(text3);
        event.setValue1(0x0A000105L);
        return event;
    }

    /**
     * Points syslog at the given loopback port and keeps the log directory inside the temporary
     * directory, where the tests later read audit_common.log.
     */
    CEFFormatter formatter(int port) {
        AuditConfiguration config = new AuditConfiguration();
        config.setLoggingTarget("syslog");
        config.setLoggingFormat("CEF");
        config.setSyslogIP("127.0.0.1");
        config.setSyslogPort(port);
        config.setLogDir(logDir + "/");
        // Target "syslog" with format "CEF" must switch syslog sending on before the loggers are
        // built, or the formatter would get no syslog logger.
        assertTrue(config.isSendAuditToSyslog());
        Map<String, Logger> loggers = config.syslogConfiguration();
        // Only the logger keyed "CEF" is used here; the configuration may build others, such as
        // the "JSON" secondary logger used further down.
        return new CEFFormatter(loggers.get("CEF"), AuditConstants.DIRECT_MODE);
    }

    @Test
    void eventsReachTheSyslogListenerAsCefAndTheFileWhenItIsGone() throws Exception {
        CEFFormatter formatter;
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Bounds accept() to 10 seconds, so a logger that never connects fails the test
            // instead of hanging it.
            listener.setSoTimeout(10000);
            formatter = formatter(listener.getLocalPort());
            // Both events are logged before accept(): the TCP connection completes against the
            // backlog, and the lines wait in the socket buffer until they are read.
            formatter.loggingAudit(event(0x002E000AL, "cn=alice,o=test", "name/password", "Mozilla-cluster1"));
            // A JSON text3 is spread into labelled fields: methodName becomes cs3, clusterId
            // becomes cs4, and userAgent becomes requestClientApplication, while text2 appears as
            // reason.
            formatter.loggingAudit(event(0x002E000CL, "cn=bob,o=test", "bad password",
                    "{\"methodName\":\"Name/Password\",\"clusterId\":\"c1\",\"userAgent\":\"curl\"}"));
            try (Socket syslog = listener.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(syslog.getInputStream(), StandardCharsets.UTF_8))) {
                syslog.setSoTimeout(10000);
                String success = in.readLine();
                // Event 0x002E000A is expected as lower-case eight-digit hex 002e000a, named
                // "Login Success" with severity 3, after the host name in the syslog header.
                assertTrue(success.contains(" host CEF:0|NAM|IDP|4.5.3|002e000a|Login Success|3|"), success);
                // CEF requires '=' inside extension values to be escaped as "\=", so the DN
                // cn=alice,o=test is expected as cn\=alice,o\=test.
                assertTrue(success.contains(" duser=cn\\=alice,o\\=test src=10.0.1.5 cs1=name/password cs1Label=AuthenticationContractName"
                        + " cs2=session-42 cs2Label=SessionID outcome=success requestClientApplication=Mozilla"), success);
                assertTrue(success.contains("msg=alice logged in with name/password from 10.0.1.5"), success);
                String failed = in.readLine();
                // The failed login, 0x002E000C, carries severity 5, so severity follows the event
                // and is not fixed.
                assertTrue(failed.contains("|002e000c|Login failed|5|"), failed);
                assertTrue(failed.contains(" cs3=Name/Password cs3Label=methodName cs4=c1 cs4Label=clusterId outcome=failed"
                        + " requestClientApplication=curl reason=bad password"), failed);
            }
        }

        // The first write after the listener is gone still leaves; the next one fails over to the file.
        Path file = logDir.resolve("audit_common.log");
        // Files.size throws if the file does not exist, so the fallback file must already exist
        // once the formatter is built. The loop makes at most three attempts with 200 ms pauses
        // and stops as soon as anything has been written.
        for (int i = 0; i < 3 && Files.size(file) == 0; i++) {
            Thread.sleep(200);
            formatter.loggingAudit(event(0x002E0017L, "cn=carol,o=test", null, null));
        }
        String logged = Files.readString(file);
        assertTrue(logged.contains("|002e0017|Account Locked out|5|") && logged.contains("duser=cn\\=carol,o\\=test"), logged);
    }

    @Test
    void eventsGoToTheFileWhenTheSyslogServerPortIsNotANumber() throws Exception {
        // SERVERPORT is set to a non-number and no syslog IP is given. The file is read straight
        // after the call, so this event is expected to go to the file right away, with no retry
        // loop.
        AuditConfiguration config = new AuditConfiguration();
        config.setLoggingTarget("syslog");
        config.setLoggingFormat("CEF");
        config.setConfigKey("SERVERPORT", "syslog");
        config.setLogDir(logDir + "/");
        new CEFFormatter(config.syslogConfiguration().get("CEF"), AuditConstants.DIRECT_MODE)
                .loggingAudit(event(0x002E0017L, "cn=dave,o=test", null, null));
        String logged = Files.readString(logDir.resolve("audit_common.log"));
        assertTrue(logged.contains("|002e0017|Account Locked out|5|") && logged.contains("duser=cn\\=dave,o\\=test"), logged);
    }

    @Test
    void closingTheQueueModeFormatterStopsItsReaderThread() throws Exception {
        // formatting signals that the reader thread has entered getFormattedMsg; closed holds it
        // there until close() has been called.
        CountDownLatch formatting = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        // QUEUE_MODE hands events to a reader thread (the field t). The override blocks that
        // thread on the first event, so close() runs while the thread is busy and later events are
        // still queued.
        CEFFormatter formatter = new CEFFormatter(null, AuditConstants.QUEUE_MODE) {
            public String getFormattedMsg(AuditEventBean event) {
                formatting.countDown();
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Returning null means no formatted message exists for the event, and the
                // formatter was built with a null logger.
                return null;
            }
        };
        // Ten events make sure the queue is not empty when close() is called.
        for (int i = 0; i < 10; i++) {
            formatter.loggingAudit(event(0x002E0017L, "cn=user" + i + ",o=test", null, null));
        }
        formatting.await();
        // close() comes before the blocked thread is released, so the thread has to notice the
        // close after returning from getFormattedMsg instead of draining the queue.
        formatter.close();
        closed.countDown();
        // Waits at most 5 seconds, then requires that the thread has ended.
        formatter.t.join(5000);
        assertFalse(formatter.t.isAlive());
    }

    /** Sends one line through the secondary logger and reads it at the listener. */
    void secondaryLineReaches(ServerSocket listener, int primaryPort, String secondaryPort) throws Exception {
        // SECONDARYFORMAT JSON makes syslogConfiguration() offer a "JSON" logger. When
        // secondaryPort is null, no secondary server is configured and the line is expected at the
        // primary listener.
        AuditConfiguration config = new AuditConfiguration();
        config.setLoggingTarget("syslog");
        config.setLoggingFormat("CEF");
        config.setSyslogIP("127.0.0.1");
        config.setSyslogPort(primaryPort);
        config.setConfigKey("SECONDARYFORMAT", "JSON");
        if (secondaryPort != null) {
            config.setConfigKey("SECONDARYSERVERIP", "127.0.0.1");
            config.setConfigKey("SECONDARYSERVERPORT", secondaryPort);
        }
        config.setLogDir(logDir + "/");
        // The JSON logger sends the raw text, so the line read must contain it verbatim.
        config.syslogConfiguration().get("JSON").info("{\"event\":\"secondary\"}");
        listener.setSoTimeout(10000);
        try (Socket syslog = listener.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(syslog.getInputStream(), StandardCharsets.UTF_8))) {
            syslog.setSoTimeout(10000);
            String line = in.readLine();
            assertTrue(line.contains("{\"event\":\"secondary\"}"), line);
        }
    }

    @Test
    void theSecondaryLoggerSendsToTheSecondaryServerOrElseThePrimary() throws Exception {
        // Two loopback listeners let each call check which of them the secondary logger connects
        // to.
        try (ServerSocket primary = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
                ServerSocket secondary = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // With a secondary server set, the line must reach the secondary listener, although a
            // primary port is also configured.
            secondaryLineReaches(secondary, primary.getLocalPort(), String.valueOf(secondary.getLocalPort()));
            // Without a secondary server, the same logger must fall back to the primary port.
            secondaryLineReaches(primary, primary.getLocalPort(), null);
        }
    }

    @Test
    void theCatalogueHoldsTheEventsAndAnUnknownEventIsNotFormatted() {
        // The catalogue comes from /etc/nids_en.lsc, keyed by event ID, and must hold exactly the
        // four events the other tests use.
        Map<Long, ?> lsc = CEFEventManager.getInstance().getLscMap();
        assertEquals(4, lsc.size());
        assertTrue(lsc.keySet().containsAll(java.util.List.of(0x002E0102L, 0x002E000AL, 0x002E0017L, 0x002E000CL)));
        // 0x002E9999 is not in the catalogue, so getFormattedMsg gives null, and the null logger
        // is never needed.
        assertNull(new CEFFormatter(null, AuditConstants.DIRECT_MODE).getFormattedMsg(event(0x002E9999L, "cn=x", null, null)));
    }

    @Test
    void configurationIsReadFromItsFile() throws Exception {
        // Reads and writes the real file under /etc, so its old contents are saved first and
        // restored in the finally block, or the file is deleted if it did not exist.
        Path cfg = Paths.get("/etc/Auditlogging.cfg");
        byte[] saved = Files.exists(cfg) ? Files.readAllBytes(cfg) : null;
        // The last line has no '=' in it; readAuditConfig must still return true and keep the keys
        // read before it.
        Files.writeString(cfg, "LOGDEST=syslog\nFORMAT=CEF\nSERVERIP=192.0.2.10\nSERVERPORT=1468\n"
                + "SECONDARYSERVERIP=192.0.2.11\nSECONDARYSERVERPORT=1469\nMAXFILES=3\nbroken line\n");
        try {
            AuditConfiguration config = new AuditConfiguration();
            assertTrue(config.readAuditConfig());
            assertTrue(config.isSendAuditToSyslog());
            assertEquals("CEF", config.getLoggingFormat());
            assertEquals("192.0.2.10", config.getSyslogIP());
            // Ports are kept as strings, just as they appear in the file.
            assertEquals("1468", config.getSyslogPort());
            assertEquals("192.0.2.11", config.getSecondarySyslogIP());
            assertEquals("1469", config.getSecondarySyslogPort());
            assertEquals("3", config.getRollingMaxfiles());
            // Keys missing from the file take defaults: a 2MB rolling trigger size and append mode
            // "queue".
            assertEquals("2MB", config.getRollingTriggeringsize());
            assertEquals("queue", config.getAppendMode());
        } finally {
            if (saved != null) {
                Files.write(cfg, saved);
            } else {
                Files.delete(cfg);
            }
        }
    }
}
