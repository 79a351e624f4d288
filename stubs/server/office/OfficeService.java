// Stand-in for the transport office's SOAP web service (ConductorService.asmx), for tests and
// local runs only: answers from seed.xml on 127.0.0.1 and records what the app sends.
package office;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public final class OfficeService {
    static final String NS = "http://transit.example/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String USER = "roleTypeName rolesubtypename ID StuName Age Gender PrimaryMobile PrimaryEmail photoPath LoginIdentity";
    static final String SERVICE = "serviceId serviceName towards arrival departure servicedisplaystart servicedisplayend routeid";
    static final String SERVICE_POINT = "waypoint_id waypoint_name waypoint_lat waypoint_lng waypoint_type arrival departure sequenceno";
    static final String STUDENT = "st_id st_name st_class st_school st_age st_gender st_primaryparent st_secondaryparent"
            + " st_primaryparentphone st_secondaryparentphone st_photo primaryparent_photo secondaryparent_photo relation";
    static final String PICKUP = "serviceid pick_drop_id schoollat schoollng";
    static final String ROUTE = "route_id route_no route_name kmdistance";
    static final String ROUTE_POINT = "waypoint_id waypoint_type waypoint_lat waypoint_lng sequenceno";
    static final String[] LIVE = ("ServiceID ConductorName ConductorMobile ConductorEmail VehicleNo DriverName DriverMobile"
            + " DriverEmail Latitude Longitude LastUpdateTime ErrorMessage").split(" ");

    private final Element seed;
    private final Path logFile;
    private final HttpServer server;
    private final List<String> log = new ArrayList<>();
    /** Conductor ID -> last Latitude, longitude, appdatetime sent by SetLocationDetailwithJson. */
    private final Map<String, String[]> positions = new HashMap<>();

    /** A request the service refuses: answered with HTTP 500 and a SOAP Fault. */
    private static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fault(String code, String message) { super(message); this.code = code; }
    }

    private OfficeService(int port, Element seed, Path logFile) throws IOException {
        this.seed = seed;
        this.logFile = logFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/ConductorService.asmx", this::handle);
        server.start();
    }

    public static OfficeService start(int port, String seedPath, String logPath) throws IOException {
        Element seed;
        try {
            seed = parse(new File(seedPath).toURI().toString(), null);
        } catch (Exception e) {
            throw new IOException("Cannot read seed " + seedPath + ": " + e.getMessage(), e);
        }
        return new OfficeService(port, seed, logPath == null ? null : Path.of(logPath));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: OfficeService <port, 0 = any> <seed.xml> [log file]");
            System.exit(2);
        }
        System.out.println(start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null).url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/ConductorService.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        String body;
        try {
            body = answer(ex);
            status = 200;
        } catch (Fault f) {
            body = fault(f.code, f.getMessage());
        } catch (RuntimeException e) {
            body = fault("Server", e.toString());
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized String answer(HttpExchange ex) throws Fault {
        if (!"POST".equals(ex.getRequestMethod())) throw new Fault("Client", "Only POST is served");
        Element header, call;
        try (InputStream in = ex.getRequestBody()) {
            Element env = parse(null, in);
            if (!ENV.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) {
                throw new Fault("Client", "Not a SOAP 1.1 Envelope");
            }
            header = first(env, ENV, "Header");
            Element body = first(env, ENV, "Body");
            call = body == null ? null : first(body, null, null);
        } catch (Fault f) {
            throw f;
        } catch (Exception e) {
            throw new Fault("Client", "Malformed request: " + e.getMessage());
        }
        if (call == null) throw new Fault("Client", "Malformed request: no request element in soap:Body");
        Element cred = header == null ? null : first(header, NS, "UserCredentials");
        String user = text(cred, "userName"), pass = text(cred, "password");
        if (kids(seed, null, "credential").stream().noneMatch(c ->
                c.getAttribute("userName").equals(user) && c.getAttribute("password").equals(pass))) {
            throw new Fault("Client", "Invalid UserCredentials");
        }
        String method = call.getLocalName();
        if (!NS.equals(call.getNamespaceURI())) throw new Fault("Client", "Unknown method {" + call.getNamespaceURI() + "}" + method);
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        if (action != null && !action.equals("\"" + NS + method + "\"")) {
            throw new Fault("Client", "SOAPAction " + action + " does not name " + method);
        }
        // Like a .NET service, parameters outside the service namespace count as absent.
        Map<String, String> p = new LinkedHashMap<>();
        for (Element e : kids(call, NS, null)) p.put(e.getLocalName(), e.getTextContent());
        String id = p.getOrDefault("ID", "");
        String result = switch (method) {
            case "LoginwithDetail" -> login(p);
            case "LogOut" -> {
                record(method, p);
                yield find("conductor", "LoginIdentity", p.get("LoginIdentity")) != null ? "LoggedOut" : "UnknownLoginIdentity";
            }
            case "getServiceDetail" -> services(id);
            case "GetStudentDetail" -> students(id);
            case "GetRouteDetail" -> routes(id);
            case "GetRelatedTo" -> recs(kids(seed, null, "RelatedTo"), "RelatedTo", "RelatedToId RelatedToName");
            case "GetComplianceList" -> recs(kids(seed, null, "ComplianceList"), "ComplianceList", "ComplianceId ComplianceName");
            case "getTransportManager" -> recs(kids(seed, null, "TransportManager"), "TransportManager", "PersonName MobileNumber Email");
            case "GetConductorLiveLocation" -> live(id, p.get("DataFor"));
            case "SetLocationDetailwithJson" -> {
                positions.put(id, new String[] {p.get("Latitude"), p.get("longitude"), p.get("appdatetime")});
                yield "Saved:" + record(method, p);
            }
            case "SetAttendanceWithDetail", "setStartStopTripData", "ReportBreakdownWithReason", "SetFeedbackDataWithID" ->
                    "Saved:" + record(method, p);
            case "SetComplianceData" -> {
                record(method, p);
                yield jsonObject(p.get("compliancejson")) ? "Submitted" : "Invalid";
            }
            default -> throw new Fault("Client", "Unknown method " + method);
        };
        return "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + result
                + "</" + method + "Result></" + method + "Response>";
    }

    private String login(Map<String, String> p) {
        record("LoginwithDetail", p);
        Element c = find("conductor", "PrimaryEmail", p.get("userId"));
        if (c != null && c.getAttribute("password").equals(p.get("pwd"))) return rec("UserDetail", c, USER, "");
        return "<UserDetail>" + el("roleTypeName", "none") + fields(null, USER.substring(USER.indexOf(' ') + 1)) + "</UserDetail>";
    }

    private List<Element> servicesOf(String conductorId) {
        return kids(seed, null, "ServiceData").stream().filter(s -> s.getAttribute("conductor").equals(conductorId)).toList();
    }

    private Set<String> servicesAttr(String conductorId, String attr) {
        return servicesOf(conductorId).stream().map(s -> s.getAttribute(attr)).collect(Collectors.toSet());
    }

    private String services(String id) {
        StringBuilder sb = new StringBuilder();
        for (Element s : servicesOf(id)) {
            sb.append(rec("ServiceData", s, SERVICE, recs(kids(s, null, "WaypointData"), "WaypointData", SERVICE_POINT)));
        }
        return sb.toString();
    }

    private String students(String id) {
        Set<String> mine = servicesAttr(id, "serviceId");
        StringBuilder sb = new StringBuilder();
        for (Element st : kids(seed, null, "StudentData")) {
            List<Element> pickups = kids(st, null, "ServicePickUp").stream()
                    .filter(x -> mine.contains(x.getAttribute("serviceid"))).toList();
            if (!pickups.isEmpty()) sb.append(rec("StudentData", st, STUDENT, recs(pickups, "ServicePickUp", PICKUP)));
        }
        return sb.toString();
    }

    /** The routes of that conductor's services; every route when the request names no conductor. */
    private String routes(String id) {
        Set<String> used = id.isEmpty() ? null : servicesAttr(id, "routeid");
        StringBuilder sb = new StringBuilder();
        for (Element r : kids(seed, null, "RouteData")) {
            if (used != null && !used.contains(r.getAttribute("route_id"))) continue;
            sb.append(rec("RouteData", r, ROUTE, recs(kids(r, null, "WaypointData"), "WaypointData", ROUTE_POINT)));
        }
        return sb.toString();
    }

    /** "Self": the bus of conductor id only; anything else: every bus. */
    private String live(String id, String dataFor) {
        StringBuilder sb = new StringBuilder();
        for (Element bus : kids(seed, null, "bus")) {
            String cid = bus.getAttribute("conductor");
            if ("Self".equals(dataFor) && !cid.equals(id)) continue;
            Element c = find("conductor", "ID", cid);
            String[] pos = positions.getOrDefault(cid, new String[] {
                    bus.getAttribute("Latitude"), bus.getAttribute("Longitude"), bus.getAttribute("LastUpdateTime")});
            sb.append(liveRecord(bus.getAttribute("ServiceID"), attr(c, "StuName"), attr(c, "PrimaryMobile"),
                    attr(c, "PrimaryEmail"), bus.getAttribute("VehicleNo"), bus.getAttribute("DriverName"),
                    bus.getAttribute("DriverMobile"), bus.getAttribute("DriverEmail"), pos[0], pos[1], pos[2], ""));
        }
        if (sb.length() == 0) {
            sb.append(liveRecord("", "", "", "", "", "", "", "", "", "", "", "No bus found for ID " + id));
        }
        return sb.toString();
    }

    private static String liveRecord(String... values) {
        StringBuilder sb = new StringBuilder("<LiveLocationData>");
        for (int i = 0; i < LIVE.length; i++) sb.append(el(LIVE[i], values[i]));
        return sb.append("</LiveLocationData>").toString();
    }

    /** Appends "Method name=value ..." (pwd left out, line breaks escaped); returns the record number. */
    private int record(String method, Map<String, String> p) {
        StringBuilder line = new StringBuilder(method);
        p.forEach((k, v) -> {
            if (!k.equals("pwd")) line.append(' ').append(k).append('=').append(v.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r"));
        });
        log.add(line.toString());
        if (logFile != null) {
            try {
                Files.writeString(logFile, line + "\n", UTF_8, CREATE, APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return log.size();
    }

    /** A JSON object in outline: {...} with balanced brackets outside strings and closed strings. */
    static boolean jsonObject(String s) {
        s = s == null ? "" : s.trim();
        if (!s.startsWith("{") || !s.endsWith("}")) return false;
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && (--depth < 0 || depth == 0 && i < s.length() - 1)) {
                return false;
            }
        }
        return depth == 0 && !inString;
    }

    private Element find(String tag, String attr, String value) {
        return kids(seed, null, tag).stream().filter(e -> e.getAttribute(attr).equals(value)).findFirst().orElse(null);
    }

    private static Element parse(String uri, InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // fatal errors throw; nothing is printed
        return (in == null ? b.parse(uri) : b.parse(in)).getDocumentElement();
    }

    /** Child elements of parent; a null ns or name matches any. */
    private static List<Element> kids(Node parent, String ns, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (ns == null || ns.equals(e.getNamespaceURI()))
                    && (name == null || name.equals(e.getLocalName()))) out.add(e);
        }
        return out;
    }

    private static Element first(Node parent, String ns, String name) {
        return kids(parent, ns, name).stream().findFirst().orElse(null);
    }

    private static String text(Element parent, String name) {
        Element e = parent == null ? null : first(parent, NS, name);
        return e == null ? null : e.getTextContent();
    }

    private static String attr(Element e, String name) {
        return e == null ? "" : e.getAttribute(name);
    }

    private static String rec(String tag, Element e, String names, String inner) {
        return "<" + tag + ">" + fields(e, names) + inner + "</" + tag + ">";
    }

    private static String recs(List<Element> list, String tag, String names) {
        return list.stream().map(e -> rec(tag, e, names, "")).collect(Collectors.joining());
    }

    private static String fields(Element e, String names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names.split(" ")) sb.append(el(n, attr(e, n)));
        return sb.toString();
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String fault(String code, String message) {
        return "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>" + esc(message) + "</faultstring></soap:Fault>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
