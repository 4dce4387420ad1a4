// Replacement of ksoap2's SoapEnvelope: the request (bodyOut) and reply (bodyIn) of a SOAP call and its wire forms.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

	public static final int VER10 = 100;
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request envelope as XML text. */
	public abstract String write();

	/** Reads a reply envelope into bodyIn. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
