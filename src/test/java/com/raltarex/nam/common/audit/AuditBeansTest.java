/*
 * Round-trips audit and analytics configuration beans through JAXBConverter, Jackson and the
 * beans' own toXml and toJson. The audit XML's primary and secondary servers are told apart by
 * their flag attribute, and a changed value must survive serializing and reading back. NAMMessage
 * uses one-character JSON keys, and InputSanitizer is checked for removing script tags by
 * parameter name.
 */
package com.raltarex.nam.common.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.raltarex.nam.common.analytics.AnalyticsConfigBean;
import com.raltarex.nam.common.analytics.AnalyticsNode;
import com.raltarex.nam.common.beans.NAMMessage;
import com.raltarex.nam.common.security.InputSanitizer;
import com.raltarex.nam.common.util.JAXBConverter;

class AuditBeansTest {

    @Test
    void auditServerSettingsAreReadAndWrittenAsXml() throws Exception {
        // Two server elements share one container; the flag attribute, not their order, decides
        // which getter returns each one.
        String xml = "<romaAppliancesContainer>"
                + "<events healthChanges=\"true\" configChanges=\"false\"/>"
                + "<secureLoggingServers><server address=\"192.0.2.10\" port=\"1468\" format=\"CEF\" flag=\"primary\"/>"
                + "<server address=\"192.0.2.11\" port=\"1469\" format=\"JSON\" flag=\"secondary\"/></secureLoggingServers>"
                + "<auditServer initial=\"true\" type=\"syslog\"/>"
                + "<secureLoggingActions stoponfailure=\"false\"/>"
                + "</romaAppliancesContainer>";
        // All attribute values come back as strings, including "true", "false" and the port.
        AuditElement audit = JAXBConverter.deserializes(xml, AuditElement.class);
        assertEquals("true", audit.getAuditType().getInitial());
        assertEquals("syslog", audit.getAuditType().getType());
        assertEquals("192.0.2.11", audit.getLoggingServers().getSecondaryAuditServer().getAddress());
        assertEquals("1468", audit.getLoggingServers().getPrimaryAuditServer().getPort());
        assertEquals("false", audit.getAuditActions().getStopOnFailure());
        assertEquals("true", audit.getAuditEvents().getHealthChanges());

        audit.getAuditType().setType("file");
        // Serializes after the change, then reads the result back to check that the new type
        // survives a round trip.
        String written = JAXBConverter.serializes(audit, AuditElement.class);
        assertTrue(written.contains("<auditServer initial=\"true\" type=\"file\"/>"), written);
        assertEquals("file", JAXBConverter.<AuditElement>deserializes(written, AuditElement.class).getAuditType().getType());
    }

    @Test
    void analyticsConfigurationIsWrittenAsXmlAndJson() throws Exception {
        AnalyticsConfigBean bean = new AnalyticsConfigBean();
        bean.setClusterName("analytics");
        bean.setLogLevel("info");
        AnalyticsNode node = new AnalyticsNode();
        node.setName("node-1");
        node.setIpAddress("192.0.2.20");
        bean.getAnalyticsNodes().add(node);

        // The node list is written inside an analyticsNodes element, with each field as a child
        // element.
        String xml = bean.toXml();
        assertTrue(xml.contains("<analyticsNodes>") && xml.contains("<ipAddress>192.0.2.20</ipAddress>"), xml);
        assertTrue(xml.contains("<clusterName>analytics</clusterName>"), xml);
        String json = bean.toJson();
        assertTrue(json.contains("\"analyticsNodes\":[{\"name\":\"node-1\",\"ipAddress\":\"192.0.2.20\"}]"), json);
        // validLogLevel is a derived property; for the level "info" it is written as true in the
        // JSON.
        assertTrue(json.contains("\"clusterName\":\"analytics\"") && json.contains("\"validLogLevel\":true"), json);
    }

    @Test
    void namMessageIsReadAndWrittenAsJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The event ID is read from the hex string under "I", the target from "U", and value1 from
        // the number under "1".
        NAMMessage message = mapper.readValue("{\"I\":\"002E000A\",\"B\":\"idp-1\",\"U\":\"cn=alice,o=test\",\"1\":167772421}", NAMMessage.class);
        assertEquals(0x002E000AL, message.getEventIdLong());
        assertEquals("cn=alice,o=test", message.getTarget());
        assertEquals(167772421L, message.getValue1());
        String json = mapper.writeValueAsString(message);
        // Writing uses the same one-character keys, with the event ID again as an upper-case hex
        // string.
        assertTrue(json.contains("\"U\":\"cn=alice,o=test\"") && json.contains("\"I\":\"002E000A\""), json);
    }

    @Test
    void sanitizerStripsScriptTags() {
        // The script tags are removed and their inner text kept.
        assertEquals("alert-free", InputSanitizer.getParameter("name", "<script>alert-free</script>", false));
        // Tag matching ignores case and allows a space before the closing '>'.
        assertEquals(List.of("x"), List.of(InputSanitizer.getParameterValues("name", new String[] {"<SCRIPT >x</script>"}, false)));
        // For a parameter named "script" the value is returned unchanged, tags included.
        assertEquals("<script>kept</script>", InputSanitizer.getParameter("script", "<script>kept</script>", false));
    }
}
