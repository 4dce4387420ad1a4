// Replacement of the app's SOAP backend: the HTTPS transport on port 443 for soap.service.example,
// api.tollgate.example and ws.tollcard.example (the JVM's jdk.net.hosts.file maps them to this machine), the update
// file's GET (admin.portal.example) and the plain-HTTP traffic-info GET. It reads the SOAP request (params matched by
// name) and answers a .NET-style <MethodResponse><MethodResult>…</MethodResult>[out params]</MethodResponse> SOAP 1.1
// envelope.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EtcServer {

	private static final Pattern METHOD = Pattern.compile(
			"<(?:[\\w.-]+:)?Body[^>]*>\\s*<([^\\s>/]+)([^>]*)>", Pattern.DOTALL);
	private static final Pattern XMLNS = Pattern.compile("xmlns=\"([^\"]*)\"");
	/**
	 * Parameters are read with regular expressions, not an XML parser: a self-closing element
	 * gives a null value, names keep any namespace prefix, a repeated name keeps its last value,
	 * and the children of a nested element become flat entries of their own. A full SOAP 1.1 stack
	 * would instead decode the parameters as structured XML, including CDATA sections.
	 */
	private static final Pattern PARAM = Pattern.compile("<([^\\s>/]*)(\\s[^>]*?)?(?:/>|>([^<]*)</\\1\\s*>)");
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static HttpsServer https;
	private static HttpServer http;
	private static Backend backend;

	private EtcServer() {
	}

	/**
	 * Starts the replacement on port etc.server.port (443) and the traffic GET on etc.server.httpPort (18080), state
	 * from etc.server.data (stubs/server/data.json), key from etc.server.keystore (target/server.p12, password
	 * etc.server.storepass, "changeit"). Does nothing when it runs already, in this JVM or another process.
	 */
	public static synchronized void start() throws Exception {
		if (https != null) {
			return;
		}
		char[] pass = System.getProperty("etc.server.storepass", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(System.getProperty("etc.server.keystore",
				"target/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		Backend b = new Money(dataFile());
		HttpsServer s;
		HttpServer h;
		try {
			s = HttpsServer.create(new InetSocketAddress(Integer.getInteger("etc.server.port", 443)), 0);
		} catch (BindException e) {
			return;
		}
		try {
			h = HttpServer.create(new InetSocketAddress(Integer.getInteger("etc.server.httpPort", 18080)), 0);
		} catch (BindException e) {
			s.stop(0);
			return;
		}
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", EtcServer::soap);
		s.createContext(java.net.URI.create(Backend.s(b.version(), "versionLoad")).getPath(), EtcServer::apk);
		h.createContext("/bpWeixinApi/getTrafficInfo", EtcServer::traffic);
		backend = b;
		s.start();
		h.start();
		https = s;
		http = h;
	}

	/** Puts the state back to the seed of the data file. */
	public static synchronized void reseed() throws IOException {
		backend = new Money(dataFile());
	}

	private static String dataFile() {
		return System.getProperty("etc.server.data", "stubs/server/data.json");
	}

	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
			http.stop(0);
			https = null;
			http = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ETC server replacement on :" + https.getAddress().getPort() + " (HTTPS) and :"
				+ http.getAddress().getPort() + " (traffic GET)");
	}

	private static void traffic(HttpExchange x) throws IOException {
		String body;
		synchronized (backend) {
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			o.add("rows", backend.t("traffic"));
			body = o.toString();
		}
		send(x, 200, "application/json; charset=utf-8", body);
	}

	/** The update file named by VersionInformation's versionLoad. */
	private static void apk(HttpExchange x) throws IOException {
		java.io.File f = Backend.apk();
		if (!"GET".equals(x.getRequestMethod()) || !f.isFile()) {
			send(x, 404, "text/plain; charset=utf-8", "not found");
			return;
		}
		x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		x.sendResponseHeaders(200, f.length());
		try (OutputStream out = x.getResponseBody()) {
			java.nio.file.Files.copy(f.toPath(), out);
		}
	}

	private static void soap(HttpExchange x) throws IOException {
		String req;
		try (InputStream in = x.getRequestBody()) {
			req = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = METHOD.matcher(req);
		if (!"POST".equals(x.getRequestMethod()) || !m.find()) {
			send(x, 500, "text/xml; charset=utf-8", fault("soap:Client", "不是SOAP请求"));
			return;
		}
		String method = m.group(1);
		Matcher n = XMLNS.matcher(m.group(2));
		String ns = n.find() ? n.group(1) : "http://tempuri.org/";
		int end = req.indexOf("</" + method, m.end());
		Map<String, String> params = new LinkedHashMap<String, String>();
		Matcher p = PARAM.matcher(req.substring(m.end(), end < 0 ? req.length() : end));
		while (p.find()) {
			params.put(p.group(1), p.group(3) == null ? null : unescape(p.group(3)));
		}
		String path = x.getRequestURI().getPath();
		String[] reply;
		try {
			synchronized (backend) {
				reply = backend.call(new Backend.Req(method, path, params));
			}
		} catch (RuntimeException e) {
			send(x, 500, "text/xml; charset=utf-8", fault("soap:Server", String.valueOf(e)));
			return;
		}
		if (reply == null) {
			send(x, 500, "text/xml; charset=utf-8", fault("soap:Client", "服务器无法识别方法 " + method));
			return;
		}
		StringBuilder sb = new StringBuilder("<").append(method).append("Response xmlns=\"").append(ns).append("\"><")
				.append(method).append("Result>").append(Backend.esc(reply[0])).append("</").append(method)
				.append("Result>");
		for (int i = 1; i + 1 < reply.length; i += 2) {
			sb.append('<').append(reply[i]).append('>').append(Backend.esc(reply[i + 1])).append("</")
					.append(reply[i]).append('>');
		}
		send(x, 200, "text/xml; charset=utf-8", envelope(sb.append("</").append(method).append("Response>")));
	}

	private static String envelope(CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String fault(String code, String text) {
		return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + Backend.esc(text)
				+ "</faultstring></soap:Fault>");
	}

	private static void send(HttpExchange x, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}

	/**
	 * Only the five predefined XML entities and numeric character references are decoded; any
	 * other entity is left as written, whereas an XML parser rejects an undefined entity.
	 */
	static String unescape(String s) {
		Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\""
					: e.equals("apos") ? "'" : new String(Character.toChars(e.startsWith("#x")
							? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		return m.appendTail(sb).toString();
	}
}
