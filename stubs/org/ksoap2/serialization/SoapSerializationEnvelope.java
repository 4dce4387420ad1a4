// Replacement of ksoap2's SoapSerializationEnvelope: writes a SoapObject request as a SOAP 1.1 envelope (1999 schema
// namespaces for VER10; with dotNet the parameters sit in the method's namespace) and reads the reply body into
// SoapObject / SoapPrimitive, or a SoapFault.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The reply's single result, a Vector of them when there are several, null when none. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject o = (SoapObject) bodyIn;
		if (o == null || o.getPropertyCount() == 0) {
			return null;
		}
		if (o.getPropertyCount() == 1) {
			return o.getProperty(0);
		}
		Vector<Object> v = new Vector<Object>();
		for (int i = 0; i < o.getPropertyCount(); i++) {
			v.add(o.getProperty(i));
		}
		return v;
	}

	@Override
	public String write() {
		boolean v10 = version == VER10;
		String schema = v10 ? "http://www.w3.org/1999/XMLSchema" : "http://www.w3.org/2001/XMLSchema";
		SoapObject o = (SoapObject) bodyOut;
		String tag = dotNet ? o.getName() : "n0:" + o.getName();
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"").append(schema).append("-instance\" xmlns:d=\"")
				.append(schema).append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV)
				.append("\"><v:Header /><v:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(o.getNamespace())).append("\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < o.getPropertyCount(); i++) {
			String name = o.getPropertyName(i);
			Object v = o.getProperty(i);
			if (v == null) {
				sb.append('<').append(name).append(v10 ? " i:null=\"true\" />" : " i:nil=\"true\" />");
				continue;
			}
			String type = v instanceof Integer ? "int" : v instanceof Long ? "long" : v instanceof Double ? "double"
					: v instanceof Float ? "float" : v instanceof Boolean ? "boolean" : "string";
			sb.append('<').append(name).append(" i:type=\"d:").append(type).append("\">").append(escape(v.toString()))
					.append("</").append(name).append('>');
		}
		return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "&#13;");
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if (p.getName().equals("Header")) {
			// The header's content is read and dropped in this stub, while ksoap2 keeps its
			// elements in headerIn.
			read(p, false);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		SoapObject body = (SoapObject) read(p, true);
		if (body.getName().equals("Fault")) {
			// Only faultcode and faultstring are kept here; ksoap2's SoapFault also reads
			// faultactor and detail.
			bodyIn = new SoapFault(text(body, "faultcode"), text(body, "faultstring"));
		} else {
			bodyIn = body;
		}
	}

	private static String text(SoapObject o, String name) {
		for (int i = 0; i < o.getPropertyCount(); i++) {
			if (o.getPropertyName(i).equals(name)) {
				return o.getProperty(i).toString();
			}
		}
		return null;
	}

	/** The element at the parser: a SoapObject when it has child elements (or asObject), else a SoapPrimitive. */
	private static Object read(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
		String namespace = p.getNamespace();
		String name = p.getName();
		SoapObject o = asObject ? new SoapObject(namespace, name) : null;
		StringBuilder text = new StringBuilder();
		// Attributes are not looked at, so an element marked i:nil comes back as a SoapPrimitive
		// with empty text here, where ksoap2 gives null.
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				if (o == null) {
					o = new SoapObject(namespace, name);
				}
				String child = p.getName();
				o.addProperty(child, read(p, false));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		return o != null ? o : new SoapPrimitive(namespace, name, text.toString());
	}
}
