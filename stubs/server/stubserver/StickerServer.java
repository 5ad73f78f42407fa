// Stand-in for the sticker/banner/click-counter web service and the sticker pack downloads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers, from a data folder laid out as
 * <pre>
 *   dataDir/&lt;package&gt;/packs/&lt;pack&gt;.zip   sticker pack (its .png entries are the stickers)
 *   dataDir/&lt;package&gt;/packs/&lt;pack&gt;.png   the pack's icon
 *   dataDir/&lt;package&gt;/promoted.txt         promoted package names, one a line
 * </pre>
 * POST /getsticker/ws_getsticker.asmx (ns_getsticker): get_category_list_by_packagename,
 * get_no_of_stickers_by_category, get_app_packagename_list; POST /ws_allclickcounter.asmx
 * (ns_allclickcounter): clickcount_bypackagename; GET /sticker/&lt;pkg&gt;/&lt;pack&gt;.zip and
 * /sticker/&lt;pkg&gt;/&lt;pack&gt;/&lt;pack&gt;.png. Reached as an HTTP proxy (absolute request URIs)
 * or directly (plain paths).
 */
public final class StickerServer {
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAME = "\\w[\\w.-]*"; // a package or pack name: one safe path segment
    static final String GETSTICKER = "/getsticker/ws_getsticker.asmx", CLICKS = "/ws_allclickcounter.asmx";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    private StickerServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    /** Starts on a free port of 127.0.0.1 and points this JVM's HTTP proxy at it. */
    public static StickerServer start(File dataDir) throws IOException {
        StickerServer s = new StickerServer(dataDir);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    /** Clicks counted so far from package {@code from} to package {@code to}. */
    public int clicks(String from, String to) { return clicks.getOrDefault(from + "\n" + to, 0); }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!host.matches("(www\\.)?stickerservice\\.example|127\\.0\\.0\\.1|localhost")) {
                send(ex, 502, "text/plain", ("no route to host " + host).getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase(GETSTICKER) || path.equalsIgnoreCase(CLICKS)) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", "SOAP endpoint: POST only".getBytes(StandardCharsets.UTF_8));
                } else {
                    soap(ex, path.equalsIgnoreCase(GETSTICKER) ? "ns_getsticker" : "ns_allclickcounter", body);
                }
            } else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** /sticker/pkg/name.zip and /sticker/pkg/name/name.png, from dataDir/pkg/packs/. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] p = path.substring(1).split("/");
        File f = null;
        if (p.length == 3 && p[0].equals("sticker") && p[2].endsWith(".zip")) {
            f = pack(p[1], p[2].substring(0, p[2].length() - 4), ".zip");
        } else if (p.length == 4 && p[0].equals("sticker") && p[3].equals(p[2] + ".png")) {
            f = pack(p[1], p[2], ".png");
        }
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.getName().endsWith(".zip") ? "application/zip" : "image/png", Files.readAllBytes(f.toPath()));
        }
    }

    private File pack(String pkg, String name, String ext) {
        return pkg.matches(NAME) && name.matches(NAME) ? new File(dataDir, pkg + "/packs/" + name + ext) : null;
    }

    private void soap(HttpExchange ex, String endpointNs, byte[] body) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setExpandEntityReferences(false);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // throw, don't print, on fatal errors
            Element env = db.parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
            Element soapBody = child(env, SOAP_NS, "Body");
            call = soapBody == null ? null : child(soapBody, null, null);
        } catch (Exception e) {
            fault(ex, "Malformed SOAP request: " + e.getMessage());
            return;
        }
        if (call == null) { fault(ex, "No SOAP Body with a method element"); return; }
        String method = call.getLocalName();
        if (!endpointNs.equals(call.getNamespaceURI())) {
            fault(ex, "Method " + method + " in namespace " + call.getNamespaceURI() + " is not served here (" + endpointNs + ")");
            return;
        }
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        if (action != null && !action.isBlank() && !action.replace("\"", "").equals(endpointNs + "/" + method)) {
            fault(ex, "SOAPAction " + action + " does not match method " + method);
            return;
        }
        List<String> result = new ArrayList<>();
        try {
            switch (endpointNs + "/" + method) {
                case "ns_getsticker/get_category_list_by_packagename":
                    result.addAll(packsOf(param(call, "packagename")).keySet());
                    break;
                case "ns_getsticker/get_no_of_stickers_by_category":
                    result.add(String.valueOf(stickerCount(param(call, "packagename"))));
                    break;
                case "ns_getsticker/get_app_packagename_list":
                    File list = new File(dataDir, safePkg(param(call, "packagename")) + "/promoted.txt");
                    if (list.isFile()) {
                        for (String line : Files.readAllLines(list.toPath())) {
                            if (!line.isBlank() && !line.trim().startsWith("#")) result.add(line.trim());
                        }
                    }
                    break;
                case "ns_allclickcounter/clickcount_bypackagename":
                    param(call, "type");
                    String key = param(call, "packagefrom") + "\n" + param(call, "packageto");
                    result.add(String.valueOf(clicks.merge(key, 1, Integer::sum)));
                    break;
                default:
                    fault(ex, "Server did not recognize the method " + method);
                    return;
            }
        } catch (IllegalArgumentException e) {
            fault(ex, e.getMessage());
            return;
        }
        StringBuilder xml = new StringBuilder("<").append(method).append("Response xmlns=\"").append(endpointNs)
                .append("\"><").append(method).append("Result>");
        for (String s : result) xml.append("<string>").append(esc(s)).append("</string>");
        xml.append("</").append(method).append("Result></").append(method).append("Response>");
        send(ex, 200, "text/xml; charset=utf-8", envelope(xml.toString()));
    }

    /** Pack name -> zip file, for every zip in dataDir/pkg/packs, sorted by name. */
    private Map<String, File> packsOf(String pkg) {
        Map<String, File> packs = new TreeMap<>();
        File[] zips = new File(dataDir, safePkg(pkg) + "/packs").listFiles((d, n) -> n.endsWith(".zip"));
        for (File z : zips == null ? new File[0] : zips) packs.put(z.getName().substring(0, z.getName().length() - 4), z);
        return packs;
    }

    /** PNG entries in the zip of that pack name (first package folder, by name, that has it); 0 if none. */
    private int stickerCount(String pack) throws IOException {
        String[] pkgs = dataDir.list((d, n) -> n.matches(NAME) && new File(d, n + "/packs").isDirectory());
        if (pkgs == null) return 0;
        java.util.Arrays.sort(pkgs);
        for (String pkg : pkgs) {
            File zip = packsOf(pkg).get(pack);
            if (zip != null) {
                try (ZipFile z = new ZipFile(zip)) {
                    return (int) z.stream().filter(e -> !e.isDirectory() && e.getName().toLowerCase().endsWith(".png")).count();
                }
            }
        }
        return 0;
    }

    private static String safePkg(String pkg) {
        if (!pkg.matches(NAME)) throw new IllegalArgumentException("Bad package name: " + pkg);
        return pkg;
    }

    /** Text of the parameter child with that local name (any or no namespace). */
    private static String param(Element call, String name) {
        Element e = child(call, null, name);
        if (e == null) throw new IllegalArgumentException("Missing parameter " + name);
        return e.getTextContent().trim();
    }

    /** First child element, matching namespace and local name where given. */
    private static Element child(Element parent, String ns, String local) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI()))
                    && (local == null || local.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private void fault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + esc(message) + "</faultstring></soap:Fault>"));
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
