// Stand-in for the app's backends: one loopback HTTP server for the loyalty REST API
// (loyalty.example, see Loyalty), the rewards feeds and images (rewards.example), the stations
// service (backend.example, stores.example, backend-test.example) and the static map images
// (maps.googleapis.com, answered with the placeholder). The app rewrites
// "https://HOST/PATH" to "http://127.0.0.1:PORT/HOST/PATH", so the first path segment names the
// original host. Its data set is data.json beside this file, read afresh on every start.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final Map<String, JsonNode> stations = new LinkedHashMap<String, JsonNode>();
    private final Map<String, List<String[]>> ratings = new HashMap<String, List<String[]>>(); // station -> {rating, comment}
    private final Loyalty loyalty;
    private final byte[] image;
    private HttpServer server;
    private ExecutorService executor;

    private StubServer() throws IOException {
        data = mapper.readTree(resource("data.json"));
        image = readAll(resource("placeholder.png"));
        for (JsonNode station : data.get("stations")) {
            stations.put(station.get("id").asText(), station);
        }
        loyalty = new Loyalty(data, mapper, this);
    }

    /** Starts a server with fresh state on 127.0.0.1 (port 0 = any free port). */
    public static StubServer start(int port) {
        try {
            final StubServer stub = new StubServer();
            stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            stub.server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    stub.handle(exchange);
                }
            });
            stub.executor = Executors.newFixedThreadPool(4);
            stub.server.setExecutor(stub.executor);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's ipetrolifera.server setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The PIN last sent to the customer by requestVerifyMsisdn, or null. */
    public String pinFor(String customerId) {
        return loyalty.pinFor(customerId);
    }

    /** Push subscriptions by installationIdentifier, as last sent. */
    public Map<String, JsonNode> getSubscriptions() {
        return loyalty.getSubscriptions();
    }

    /** The e-mails sendVoucher and giveVoucher sent. */
    public List<JsonNode> getMails() {
        return loyalty.getMails();
    }

    /** Ratings received for a station, each {rating, comment}. */
    public synchronized List<String[]> getRatings(String stationId) {
        List<String[]> list = ratings.get(stationId);
        return list == null ? new ArrayList<String[]>() : new ArrayList<String[]>(list);
    }

    /** Ends every session, so the app's next loyalty call gets 1104. */
    public void expireTokens() {
        loyalty.expireTokens();
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String[] parts = path.substring(1).split("/", 2);
            String host = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            System.out.println("StubServer: " + exchange.getRequestMethod() + " " + path);
            // Every maps.googleapis.com request gets the same placeholder PNG with status 200
            // whatever its query asks for (center, zoom, size, markers), whereas the Static Maps
            // API draws a different image from those parameters.
            if (rest.matches("(?i).*\\.(png|jpe?g|gif)") || host.equals("maps.googleapis.com")) {
                send(exchange, 200, "image/png", image);
            } else if (host.equals("loyalty.example") && rest.startsWith("rest/")) {
                ObjectNode reply = loyalty.call(rest.substring(5), mapper.readTree(new String(body, "UTF-8")));
                if (reply == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json", mapper.writeValueAsBytes(reply));
                }
            } else if (host.equals("rewards.example") && rest.startsWith("jback/index.php/")) {
                JsonNode items = data.get("feeds").get(rest.substring(16));
                if (items == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json", mapper.writeValueAsBytes(feed(items)));
                }
            } else if ((host.equals("loyalty.example") && rest.startsWith("customerweb/"))
                    || (host.equals("rewards.example") && rest.startsWith("webview/"))) {
                send(exchange, 200, "text/html", ("<html><body><p>" + escape(rest) + "</p></body></html>").getBytes("UTF-8"));
            } else {
                String xml = stationService(host + "/" + rest, body);
                if (xml == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/xml", xml.getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** The stations service; null when nothing answers at that path. */
    private String stationService(String path, byte[] body) throws Exception {
        StringBuilder out = new StringBuilder("<response><data>");
        if (path.equals("backend.example/AppBE/service/rest/stores")) {
            out.append("<stores>");
            for (JsonNode station : stations.values()) {
                storeXml(out, station);
            }
            out.append("</stores>");
        } else if (path.equals("backend.example/AppBE/service/rest/servicesList")) {
            out.append("<services>");
            for (JsonNode s : data.get("services")) {
                out.append("<service code=\"").append(escape(s.get("code").asText())).append("\">");
                element(out, "type", s.get("type").asText());
                element(out, "name", s.get("name").asText());
                element(out, "description", s.get("description").asText());
                element(out, "internalCode", s.get("internalCode").asText());
                element(out, "gifUrl", "<img src=\"" + s.get("image").asText() + "\">");
                element(out, "url", s.get("url").asText());
                element(out, "displayOrder", s.get("displayOrder").asText());
                out.append("</service>");
            }
            out.append("</services>");
        } else if (path.matches("backend\\.example/AppBE/service/rest/(storeDetail|prices)/[^/]+")) {
            JsonNode station = stations.get(path.substring(path.lastIndexOf('/') + 1));
            if (station == null) {
                return null;
            }
            out.append("<storedetails>");
            storeFields(out, station);
            element(out, "province", station.get("province").asText());
            String votes = votes(station.get("id").asText());
            if (votes != null) {
                element(out, "votes", votes);
            }
            out.append("<services>");
            for (JsonNode code : station.get("services")) {
                out.append("<service code=\"").append(escape(code.asText())).append("\"/>");
            }
            out.append("</services>");
            if (path.contains("/prices/")) {
                out.append("<pricings>");
                for (JsonNode price : station.get("prices")) {
                    out.append("<pricing>");
                    for (String key : new String[] {"serviceCode", "material", "selfPrice", "servicePrice", "salePrice"}) {
                        element(out, key, price.get(key).asText());
                    }
                    out.append("</pricing>");
                }
                out.append("</pricings>");
            }
            out.append("</storedetails>");
        } else if (path.equals("stores.example/ApiAppBE/service/rest/storeSearch")) {
            List<String> codes = new ArrayList<String>();
            NodeList services = parse(body).getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                codes.add(((Element) services.item(i)).getAttribute("code"));
            }
            out.append("<stores>");
            for (JsonNode station : stations.values()) {
                List<String> offered = new ArrayList<String>();
                for (JsonNode code : station.get("services")) {
                    offered.add(code.asText());
                }
                if (offered.containsAll(codes)) {
                    storeXml(out, station);
                }
            }
            out.append("</stores>");
        } else if (path.equals("backend.example/service/rest/rating")) {
            Document rate = parse(body);
            String id = rate.getElementsByTagName("id").item(0).getTextContent();
            String rating = rate.getElementsByTagName("rating").item(0).getTextContent();
            NodeList comment = rate.getElementsByTagName("comment");
            if (!stations.containsKey(id)) {
                return null;
            }
            synchronized (this) {
                if (!ratings.containsKey(id)) {
                    ratings.put(id, new ArrayList<String[]>());
                }
                ratings.get(id).add(new String[] {rating, comment.getLength() > 0 ? comment.item(0).getTextContent() : ""});
            }
            return "<response><code>000</code><message>Valutazione registrata</message></response>";
        } else if (path.equals("backend-test.example/AppBE/service/rest/checkCredit")) {
            String pan = parse(body).getElementsByTagName("panCode").item(0).getTextContent().trim();
            JsonNode found = null;
            for (JsonNode voucher : data.get("fuelVouchers")) {
                if (voucher.get("panCode").asText().equals(pan)) {
                    found = voucher;
                }
            }
            if (found == null) {
                return null;
            }
            out.append("<checkCredit>");
            element(out, "remainingCredit", found.get("remainingCredit").asText());
            element(out, "expiryDate", found.get("expiryDate").asText());
            out.append("</checkCredit>");
        } else {
            return null;
        }
        return out.append("</data></response>").toString();
    }

    private void storeXml(StringBuilder out, JsonNode station) {
        out.append("<store>");
        storeFields(out, station);
        out.append("</store>");
    }

    private void storeFields(StringBuilder out, JsonNode station) {
        for (String key : new String[] {"id", "name", "type", "street", "streetNumber", "zipCode", "city"}) {
            element(out, key, station.get(key).asText());
        }
        out.append("<location>");
        element(out, "lat", station.get("lat").asText());
        element(out, "lon", station.get("lon").asText());
        out.append("</location>");
    }

    /** Average of the ratings received, or null before the first. */
    private synchronized String votes(String stationId) {
        List<String[]> list = ratings.get(stationId);
        if (list == null) {
            return null;
        }
        double sum = 0;
        for (String[] rating : list) {
            sum += Double.parseDouble(rating[0]);
        }
        return String.format(Locale.US, "%.1f", sum / list.size());
    }

    String stationName(String id) {
        JsonNode station = stations.get(id);
        return station == null ? null : station.get("name").asText();
    }

    String stationAddress(String id) {
        JsonNode station = stations.get(id);
        return station == null ? null : station.get("street").asText() + " " + station.get("streetNumber").asText()
                + ", " + station.get("zipCode").asText() + " " + station.get("city").asText();
    }

    /** Expands the data set's items to the feed shape: each field becomes {id,name,value,type,alias}. */
    private ObjectNode feed(JsonNode items) {
        ObjectNode feed = mapper.createObjectNode();
        ArrayNode list = feed.putArray("items");
        for (JsonNode item : items) {
            ObjectNode o = list.addObject();
            o.put("id", item.get("id").asText());
            o.put("title", item.get("title").asText());
            o.put("catid", item.get("catid").asText());
            ArrayNode fields = o.putArray("extra_fields");
            int n = 1;
            for (Iterator<String> it = item.get("fields").getFieldNames(); it.hasNext(); n++) {
                String alias = it.next();
                String value = item.get("fields").get(alias).asText();
                ObjectNode field = fields.addObject();
                field.put("id", String.valueOf(n));
                field.put("name", alias);
                field.put("value", value);
                field.put("type", value.startsWith("<img") ? "image" : "textfield");
                field.put("alias", alias);
            }
        }
        return feed;
    }

    private static void element(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Document parse(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IOException("missing resource /server/" + name);
        }
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
