/*
 * Stand-in for the kcool enterprise server (the SOAP web service, file downloads, the update
 * check, the e-book store and the push registration). It is NOT the real server: a small
 * table-driven program that answers the app's calls from records it keeps in memory.
 *
 * Start:  javac -d OUT -cp ZXING $(find stubs/server/java -name '*.java')
 *         java -cp OUT:ZXING stubserver.KcoolServer 18080 stubs/server/data
 *         (ZXING = the jar of com.google.zxing:core, which draws the QR codes; the README shows how to get its path)
 * In-process (tests): KcoolServer.start(18080, new File("stubs/server/data")) ... stop().
 * It listens on 127.0.0.1 only.
 *
 * URL paths (PORT = the port given):
 *   POST http://127.0.0.1:PORT/services/kcool      SOAP 1.1 (R.string.kcool_server, kcool_test_server);
 *        namespace http://webservice.projectmanage.web.km.crc.com (R.string.name_space)
 *   GET  http://127.0.0.1:PORT/download?method=download&sessionId=..&userId=..&type=T&affixId=ID (documents encrypted, see encrypt)
 *        (R.string.kcool_download_server = "http://127.0.0.1:PORT/download?")
 *   GET  http://127.0.0.1:PORT/download?method=download&type=image&path=P  a picture by its server path
 *        (ActivityUtil.getImageUrlByPath)
 *   GET  http://127.0.0.1:PORT/files/NAME            stored files and pictures (paths in replies)
 *   GET  http://127.0.0.1:PORT/update?appPackageName=..&devicefamily=a   (R.string.kcool_update_server)
 *   e-book store (ActivityUtil.getEbookUrl() = the download server; also under /ebook?), by method:
 *        downLoadEbookCex, returnEbook, getEbookCfx (licence and DRM: always refused, 403)
 *        downLoadEbook&urlParam=..&userId=..&bookId=ID (the book's file)
 *        ebookLogin&userId=ID (or /ebook/login?userId=ID): <Response Code="0"><token>..</token></Response>
 *        findCommendEbooks, findTopEbooks, findGroupEbooks, searchEbooks, findEbookInfo (older XML store, specs in methods.txt)
 *   push (R.string.kcool_push_server = "http://127.0.0.1:PORT"): POST /pns/services/register (RepRegpushServerEvt),
 *        POST /process/c (ReqRegistDirectPushEvent), and MyPushService's poll ActivityUtil.getPushUrl() =
 *        GET or POST /download?method=findPushType&sessionId=..&userId=ID (JSON RETURNCODE/PUSHTYPE)
 *
 * Accounts in the data: test / 123456 (张三, id 1001), lisi / 123456 (李四, 1002), wangwu / 123456 (王五, 1003).
 * Records: one file per table in the data folder, TAB separated, the first line names the columns,
 * the first column is the key. Files of the data folder's files/ directory are served as they are.
 * The replies are described per SOAP method in methods.txt (in the data folder or next to it), see Spec.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KcoolServer {
	public static final String NS = "http://webservice.projectmanage.web.km.crc.com";
	private static KcoolServer running;

	final Store store;
	final Map<String, List<Spec.Item>> methods;
	private final HttpServer http;
	final int port;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, data);
		System.out.println("kcool stand-in on http://127.0.0.1:" + port + "/services/kcool");
	}

	/** Starts the server once per JVM and port; a second call with the same port returns it. */
	public static synchronized KcoolServer start(int port, File dataDir) throws IOException {
		if (running != null && running.port == port) return running;
		if (running != null) running.stop();
		running = new KcoolServer(port, dataDir);
		return running;
	}

	public static synchronized KcoolServer get() {
		return running;
	}

	private KcoolServer(int port, File dataDir) throws IOException {
		this.port = port;
		store = new Store(dataDir);
		File spec = new File(dataDir, "methods.txt");
		if (!spec.exists()) spec = new File(dataDir.getAbsoluteFile().getParentFile(), "methods.txt");
		methods = Spec.parseFile(new String(Files.readAllBytes(spec.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/services", this::soap);
		http.createContext("/download", this::download);
		http.createContext("/files/", this::files);
		http.createContext("/update", this::update);
		http.createContext("/ebook", this::ebook);
		http.createContext("/pns", this::push);
		http.createContext("/process", this::push);
		http.start();
	}

	public synchronized void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		if (running == this) running = null;
	}

	public int getPort() {
		return port;
	}

	public Store getStore() {
		return store;
	}

	// ---------------------------------------------------------------- SOAP
	private void soap(HttpExchange ex) throws IOException {
		String method = "", body;
		Map<String, String> params = new LinkedHashMap<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// a parameter sent without a name comes as <>value</>: read it as "_" rather than fail the call
			String req = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).replaceAll("<(/?)>", "<$1_>");
			Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(req.getBytes(StandardCharsets.UTF_8)));
			Element call = null;
			for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "Body".equals(n.getLocalName()))
					call = firstElement(n.getFirstChild());
			method = call.getLocalName();
			for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling()))
				params.put(p.getLocalName(), unescape(p.getTextContent()));
			body = answer(method, params, "http://" + ex.getRequestHeaders().getFirst("Host"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/xml; charset=UTF-8", fault(e.toString()));
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><ns:" + method + "Response xmlns:ns=\"" + NS + "\"><ns:return>" + Spec.esc(body)
				+ "</ns:return></ns:" + method + "Response></soapenv:Body></soapenv:Envelope>";
		send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The XML fragment (the value of ns:return) for one call. */
	public String answer(String method, Map<String, String> params, String base) {
		List<Spec.Item> spec = methods.get(method);
		if (spec == null) throw new IllegalArgumentException("no such method: " + method);
		Spec.Ctx ctx = new Spec.Ctx(store, params, base);
		if (params.containsKey("sessionId") && !method.equals("loginNew")) {
			String uid = store.sessions.get(params.get("sessionId"));
			if (uid == null) return "<RETURECODE>session validate fail</RETURECODE><RETUREDESC>session validate fail</RETUREDESC>";
			ctx.userId = uid;
		} else if (params.containsKey("userId")) {
			ctx.userId = params.get("userId");
		}
		synchronized (store) {
			StringBuilder out = new StringBuilder();
			Spec.run(spec, ctx, out);
			return out.toString();
		}
	}

	private static byte[] fault(String msg) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>soapenv:Server</faultcode><faultstring>" + Spec.esc(msg) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static Element firstElement(Node n) {
		while (n != null && !(n instanceof Element)) n = n.getNextSibling();
		return (Element) n;
	}

	/** HttpManager escapes each value before ksoap2 escapes it again: undo the first escape. */
	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
	}

	// ---------------------------------------------------------------- files
	private void download(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		if (q.getOrDefault("method", "").toLowerCase().contains("ebook")) { // the e-book store is on the download server too
			ebook(ex);
			return;
		}
		if ("findPushType".equals(q.get("method"))) {
			push(ex);
			return;
		}
		if (q.get("sessionId") != null && !store.sessions.containsKey(q.get("sessionId"))) {
			send(ex, 403, "text/plain", "session validate fail".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("image".equals(q.get("type")) && q.get("path") != null) { // ActivityUtil.getImageUrlByPath: a picture by its server path
			byte[] p = store.file(q.get("path").replaceFirst("^/", ""));
			send(ex, p == null ? 404 : 200, "application/octet-stream", p == null ? new byte[0] : p);
			return;
		}
		Map<String, String> r = store.table("files").byKey(q.get("affixId"));
		if (r == null) r = store.table("drive").byKey(q.get("affixId"));
		byte[] b = r == null ? null : store.file(r.get("PATH"));
		if (b == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "application/octet-stream", image(r.get("PATH")) ? b : encrypt(b)); // no log: the app saves it (saveMobileDownloadLog)
	}

	private static boolean image(String path) {
		return path.matches("(?i).*\\.(png|jpe?g|gif|bmp)");
	}

	/**
	 * Documents are sent encrypted, as the app's util.EncryptFileUtil.EncryptTempFile decrypts them
	 * on opening: the first byte of each 1024-byte block (but a last block of one byte) XOR the first
	 * char of its key.
	 */
	private static byte[] encrypt(byte[] b) {
		byte[] out = b.clone();
		for (int i = 0; i + 1 < out.length; i += 1024) out[i] ^= (byte) "KEY_PLACEHOLDER".charAt(0);
		return out;
	}

	private void files(HttpExchange ex) throws IOException {
		String name = URLDecoder.decode(ex.getRequestURI().getPath().substring("/files/".length()), "UTF-8");
		byte[] b = store.file(name);
		if (b == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", b);
	}

	private void update(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		Map<String, String> app = null;
		for (Map<String, String> r : store.table("apps").rows)
			if (r.get("appPackageName").equals(q.get("appPackageName"))) app = r;
		String json;
		if (app == null) json = "{\"returnCode\":\"APP_NOT_FOUND\"}";
		else {
			StringBuilder s = new StringBuilder("{\"returnCode\":\"SUCCEED\",\"appInfo\":{");
			for (String c : new String[] {"appName", "appVersion", "appVersionCode", "appPackageName", "url"})
				s.append('"').append(c).append("\":\"").append(jsonEsc(c.equals("url") ? Spec.url(base(ex), app.get(c)) : app.get(c))).append("\",");
			json = s.substring(0, s.length() - 1) + "}}";
		}
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private void ebook(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String path = ex.getRequestURI().getPath();
		readAll(ex.getRequestBody());
		String method = q.getOrDefault("method", "");
		if (path.startsWith("/ebook/login") || method.equals("ebookLogin")) {
			String uid = q.getOrDefault("userId", "");
			boolean ok = store.table("users").byKey(uid) != null;
			String token = ok ? store.newSession(uid) : "";
			send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response Code=\"" + (ok ? 0 : 1) + "\">"
					+ (ok ? "<token>" + token + "</token>" : "") + "</Response>").getBytes(StandardCharsets.UTF_8));
		} else if (methods.containsKey(method)) {
			// the older XML store (BooksManager, BookOpenActivity): a spec in methods.txt inside <Response>
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Return Code=\"0\"/>" + answer(method, q, base(ex)) + "</Response>";
			send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if ("downLoadEbook".equals(method)) {
			Map<String, String> b = store.table("ebooks").byKey(q.get("bookId"));
			byte[] data = b == null ? null : store.file(b.get("FILE"));
			if (data == null) send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "application/octet-stream", data);
		} else {
			// the licence, return and DRM (CFX) calls: this stand-in grants no licence
			send(ex, 403, "text/plain", "licence refused".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void push(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String in = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String out, type = "text/xml; charset=UTF-8";
		String imei = ex.getRequestHeaders().getFirst("esn");
		if (path.startsWith("/pns/services/register")) {
			store.table("pushregs").insert(Map.of("IMEI", imei == null ? "" : imei, "BODY", in, "DATE", Spec.now()));
			out = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultcode>0</resultcode><msg>ok</msg><pushtype default=\"TCP\"><type>TCP</type></pushtype></result>";
		} else if (path.startsWith("/process/c")) {
			store.table("pushregs").insert(Map.of("IMEI", imei == null ? "" : imei, "BODY", in, "DATE", Spec.now()));
			out = "<RETURECODE>success</RETURECODE>";
		} else {
			// MyPushService's poll: RETURNCODE 1 and PUSHTYPE 1 (new messages) when the user has unread messages
			type = "application/json; charset=UTF-8";
			String uid = query(ex).getOrDefault("userId", "");
			long unread;
			synchronized (store) {
				unread = store.table("messages").rows.stream().filter(r -> uid.equals(r.get("USERID")) && "0".equals(r.get("READ"))).count();
			}
			out = unread > 0 ? "{\"RETURNCODE\":1,\"PUSHTYPE\":1,\"RETURNDESC\":\"ok\"}"
					: "{\"RETURNCODE\":0,\"PUSHTYPE\":-1,\"RETURNDESC\":\"no news\"}";
		}
		send(ex, 200, type, out.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- helpers
	static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) return m;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static String jsonEsc(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
