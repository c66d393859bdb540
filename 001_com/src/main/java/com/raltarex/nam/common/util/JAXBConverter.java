/*
 * Converts objects to and from XML strings with JAXB, building a new JAXBContext from the given
 * class on each call.
 */
package com.raltarex.nam.common.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class JAXBConverter 
{

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> String serializes(T obj, Class cls) throws JAXBException
	{
		JAXBContext contextObj = JAXBContext.newInstance(cls); 
		Marshaller marshallerObj = contextObj.createMarshaller();
		// The output is indented over several lines rather than written on a single line.
		marshallerObj.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

		StringWriter sw = new StringWriter();
		marshallerObj.marshal(obj, sw);

		return sw.toString() ;

	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T deserializes(String data, Class cls) throws JAXBException
	{
		JAXBContext jaxbContext = JAXBContext.newInstance(cls);       
		StringReader sr = new StringReader(data);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		// Parse without DTDs or external entities
		XMLInputFactory xif = XMLInputFactory.newFactory();
		// Reading goes through a StAX reader with DTD support and external entities turned off, so
		// entity declarations in the input are not resolved.
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try {
			XMLStreamReader xsr = xif.createXMLStreamReader(sr);
			// The cast is unchecked, so a root element of another type surfaces as a
			// ClassCastException at the caller's assignment, not here.
			return (T) jaxbUnmarshaller.unmarshal(xsr);
		} catch (XMLStreamException e) {
			// Reader failures are wrapped so that callers handle only JAXBException.
			throw new JAXBException(e);
		}

	}

}
