// Replacement of ksoap2's HttpsTransportSE: POSTs a SOAP envelope to https://host:port/file and reads the reply.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpsTransportSE {

	private final String host;
	private final int port;
	private final String file;
	private final int timeout;
	/**
	 * The flag does nothing in this stub; ksoap2's transport keeps the request and reply text when
	 * it is set.
	 */
	public boolean debug;

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		this.host = host;
		this.port = port;
		this.file = file;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] body = envelope.write().getBytes("UTF-8");
		HttpsURLConnection c = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setFixedLengthStreamingMode(body.length);
			c.setRequestProperty("User-Agent", "ksoap2-android");
			c.setRequestProperty("SOAPAction", soapAction);
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("Connection", "close");
			c.setRequestProperty("Accept-Encoding", "gzip");
			OutputStream os = c.getOutputStream();
			os.write(body);
			os.close();
			int status = c.getResponseCode();
			// A SOAP fault comes with status 500 and is read like any reply.
			if (status != 200 && status != 500) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			if ("gzip".equalsIgnoreCase(c.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
