/*
 * Round-trips two staging beans through JAXBConverter: serializes turns a bean into an XML string,
 * and deserializes reads it back into the same class for field comparison. The second test fills
 * an AgMapper only through its add methods, so the maps those methods build must survive the trip
 * through XML.
 */
package com.raltarex.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.raltarex.nam.common.util.agStaging.mapper.AgMapper;
import com.raltarex.nam.common.util.agStaging.mapper.MapEntity;
import com.raltarex.nam.common.util.agStaging.mapper.PolicyMapEntity;
import com.raltarex.nam.common.util.agStaging.mapper.Setting;

class StagingJAXBTest {

    @Test
    void customFilesBeanRoundTrips() throws Exception {
        StagingCustomFilesBean bean = new StagingCustomFilesBean();
        bean.setLinuxFilesList(List.of("/etc/a.conf", "/opt/b.conf"));
        bean.setWindowsFilesList(List.of("C:\\c.conf"));
        String xml = JAXBConverter.serializes(bean, StagingCustomFilesBean.class);
        // Each list item becomes its own linuxFilesList element.
        assertTrue(xml.contains("<linuxFilesList>/etc/a.conf</linuxFilesList>"), xml);

        StagingCustomFilesBean read = JAXBConverter.deserializes(xml, StagingCustomFilesBean.class);
        assertEquals(bean.getLinuxFilesList(), read.getLinuxFilesList());
        assertEquals(bean.getWindowsFilesList(), read.getWindowsFilesList());
    }

    @Test
    void agMapperFilledThroughItsAddMethodsRoundTrips() throws Exception {
        AgMapper mapper = new AgMapper();
        mapper.setSourceAGClusterName("ag-source");
        mapper.addToProtectedResMap("public", MapEntity.ImportAction.OVERWRITE);
        // Passes a default-constructed Setting; only the action is checked after the round trip.
        mapper.addToProxyServiceMap("proxy1", MapEntity.ImportAction.NEW, new Setting());
        // Two calls for the same container and policy, with different referrers, must merge into
        // one policy entry whose referrer set holds both.
        mapper.addPoliciesToContainerMap("master", "pol-1", "public");
        mapper.addPoliciesToContainerMap("master", "pol-1", "private");
        // The assertions below show that the second argument becomes the entry's name and the
        // fourth its type.
        mapper.addToReffPolExtsMap("ext-1", "Extension", "pol-1", "ROLE");
        mapper.addIDPContract("name/password", "public");

        String xml = JAXBConverter.serializes(mapper, AgMapper.class);
        AgMapper read = JAXBConverter.deserializes(xml, AgMapper.class);

        assertEquals("ag-source", read.getSourceAGClusterName());
        assertEquals(MapEntity.ImportAction.OVERWRITE, read.getProtectedResMap().get("public").getAction());
        assertEquals(MapEntity.ImportAction.NEW, read.getProxyServiceMap().get("proxy1").getAction());
        PolicyMapEntity policy = read.getReffPolByContainerMap().get("master").getPolMap().get("pol-1");
        assertEquals("pol-1", policy.getSourceID());
        // Referrers are compared as sets, so the order in which they were added does not matter.
        assertEquals(Set.of("public", "private"), policy.getRefferedBy());
        PolicyMapEntity extension = read.getReffPolExtsMap().get("ext-1");
        assertEquals("ROLE", extension.getType());
        assertEquals("Extension", extension.getName());
        assertEquals(Set.of("public"), read.getContractsMapping().get("name/password").getRefferedBy());
    }
}
