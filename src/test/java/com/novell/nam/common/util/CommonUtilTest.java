/*
 * Checks three small utilities against the real system. NetStat runs the Linux example command and
 * must find a loopback listener by port, parsing its local address, and must find nothing once
 * that port is closed. DeploymentMode is read from a system property on first use, and
 * FilesUtil.rename reports success or failure as a boolean.
 */
package com.novell.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.novell.nam.common.util.exec.netstat.ColumnDescriptor.ColumnType;
import com.novell.nam.common.util.exec.netstat.Line;
import com.novell.nam.common.util.exec.netstat.NetStat;
import com.novell.nam.common.util.exec.netstat.SyntaxIpAddressPort;

class CommonUtilTest {

    /**
     * A fresh directory for each test, holding the files used by the rename test.
     */
    @TempDir
    Path dir;

    @Test
    void netStatFindsAnIPv4ListenerOnLoopback() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Runs the Linux example command line and finds the TCP listener line for this port.
            Line line = NetStat.findTCPListenerOnPort(NetStat.LINUX_EXAMPLE_COMMANDLINE, listener.getLocalPort());
            assertNotNull(line);
            // The LOCALADDRESS column is parsed into a SyntaxIpAddressPort, so the address and
            // port can be compared separately.
            SyntaxIpAddressPort local = (SyntaxIpAddressPort) line.getLineComponent(ColumnType.LOCALADDRESS).getValue();
            assertEquals("127.0.0.1", local.getIpAddress());
            assertEquals(listener.getLocalPort(), local.getPort());
        }
        try (ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            int port = closed.getLocalPort();
            // The port is released before the search, so no listener line should match it. The
            // later close by try-with-resources does nothing more, because closing a ServerSocket
            // twice has no effect.
            closed.close();
            assertNull(NetStat.findTCPListenerOnPort(NetStat.LINUX_EXAMPLE_COMMANDLINE, port));
        }
    }

    @Test
    void deploymentModeIsReadFromItsSystemProperty() {
        // DeploymentMode reads the property when it is first used, which is here.
        System.setProperty("com.novell.nam.common.util.DeploymentMode", "MAGAppliance");
        // The property value "MAGAppliance" maps to MAG_APPLIANCE, and only the matching check is
        // true.
        assertEquals(DeploymentMode.MAG_APPLIANCE, DeploymentMode.getDeploymentMode());
        assertTrue(DeploymentMode.isMAGAppliance());
        assertFalse(DeploymentMode.isSingleMachine());
    }

    @Test
    void renameMovesAFileAndFailsForAMissingOne() throws Exception {
        Path from = Files.writeString(dir.resolve("a.txt"), "content");
        Path to = dir.resolve("b.txt");
        assertTrue(FilesUtil.rename(from.toString(), to.toString()));
        assertFalse(Files.exists(from));
        assertEquals("content", Files.readString(to));
        // The source is gone after the first rename, so a second rename reports false rather than
        // throwing.
        assertFalse(FilesUtil.rename(from.toString(), to.toString()));
    }
}
