package com.alnero.etc.tempweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** The syncetc SOAP call (doCall) against a local HTTPS server reached through a CONNECT proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceHelperTest {

	private static final char[] PASS = "changeit".toCharArray();

	private ServerSocket server;
	private SSLContext ssl;
	private ProxySelector oldProxy;
	private SSLSocketFactory oldFactory;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("ks").toFile();
		File ks = new File(dir, "ks.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				ks.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "s", "-keyalg", "RSA",
				"-dname", "CN=" + WebServiceHelper.HOST, "-ext", "SAN=dns:" + WebServiceHelper.HOST, "-validity", "2")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(store, PASS);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(store);
		ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		server = new ServerSocket(0);
		oldProxy = ProxySelector.getDefault();
		oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getLocalPort()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		ProxySelector.setDefault(oldProxy);
		HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
		server.close();
	}

	/** Serves one request with the given status and SOAP body; completes with the request's head and body. */
	private CompletableFuture<String> serve(int status, String body) {
		return CompletableFuture.supplyAsync(() -> {
			try (Socket plain = server.accept()) {
				readHead(plain.getInputStream());
				plain.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
				s.setUseClientMode(false);
				InputStream in = s.getInputStream();
				String head = readHead(in);
				int len = Integer.parseInt(head.replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
				byte[] req = new byte[len];
				for (int n = 0; n < len; ) {
					n += in.read(req, n, len - n);
				}
				byte[] reply = body.getBytes(StandardCharsets.UTF_8);
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
						+ reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(reply);
				out.flush();
				s.close();
				return head + new String(req, StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static String readHead(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (!b.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
			b.write(in.read());
		}
		return b.toString("UTF-8");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	@Test
	public void doCallSendsStrFromAndParamsAndReturnsEveryResultProperty() throws Exception {
		CompletableFuture<String> request = serve(200, envelope(
				"<yunMAC_USCOREVerifyAndGenerateResponse xmlns=\"http://tempuri.org/\">"
						+ "<yunMAC_USCOREVerifyAndGenerateResult>1A2B3C4D5E</yunMAC_USCOREVerifyAndGenerateResult>"
						+ "<strMsg>&lt;ok&gt;</strMsg></yunMAC_USCOREVerifyAndGenerateResponse>"));
		ContentValues values = new ContentValues();
		values.put("sCardId", "3301");

		String[] result = WebServiceHelper.doCall("yunMAC_USCOREVerifyAndGenerate", values);

		assertArrayEquals(new String[] {"成功", "1A2B3C4D5E", "<ok>"}, result);
		String sent = request.get(5, TimeUnit.SECONDS);
		assertTrue(sent, sent.startsWith("POST /webservice/syncetc.asmx "));
		assertTrue(sent, sent.contains("SOAPAction: http://tempuri.org/yunMAC_USCOREVerifyAndGenerate\r\n"));
		assertTrue(sent, sent.contains("<yunMAC_USCOREVerifyAndGenerate xmlns=\"http://tempuri.org/\""));
		assertTrue(sent, sent.contains("<strFrom i:type=\"d:int\">8</strFrom><sCardId i:type=\"d:string\">3301</sCardId>"));
	}

	@Test
	public void doCallReportsAFaultAsServerFailure() throws Exception {
		serve(500, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>boom</faultstring></soap:Fault>"));

		String[] result = WebServiceHelper.doCall("AppQueryCardType", new ContentValues());

		assertArrayEquals(new String[] {"失败", "访问服务器故障"}, result);
	}
}
