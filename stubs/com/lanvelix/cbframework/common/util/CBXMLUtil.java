// Replacement of the payment SDK's CBXMLUtil: indents an XML document for the log.
package com.lanvelix.cbframework.common.util;

import java.io.IOException;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class CBXMLUtil {

	public static String formatXML(Document document) {
		StringWriter out = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			return document.asXML();
		}
		return out.toString();
	}
}
