/*
 * Stand-in for the app's API server (api-server.example) and for the hosts it fetches feeds and
 * images from (harborgazette.example, assets.example), none of which can be had here. It answers
 * the absolute URLs the app asks for through an HTTP proxy (http.proxyHost/http.proxyPort set to
 * this server on 127.0.0.1), routing on the host and the path, from the files beside it: the API
 * from data/, every other host from www/<host>/ (a path ending in "/" serves its index.xml).
 * Run alone: java -cp target/classes apiserver.ApiServer [port]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Serves each proxied request by recording its full URL in requests, then choosing a response by
 * host and path. Any host but the API one gets the matching file under www/, and a path holding
 * ".." gets none. API paths build XML from the files in data/, which are parsed again on every
 * request, so edits to them show at once. Places keeps places within radius by great-circle
 * distance, with a category id among those asked and a blurb for the cobrand, then sorts them
 * nearest first and cuts the list at max. Cobrands removes out-of-range entries from the parsed
 * document itself while looping, which works because Children returns a new list. A /api/do/ path
 * also appends "action/id/token" to usages, any exception (such as a missing latitude making
 * parseDouble throw) gives status 500 with the exception text, no body gives 404, and start must
 * run before stop, which uses the server start creates.
 */
public class ApiServer {

    private static final String API_HOST = "api-server.example";
    private static final double EARTH_RADIUS_MILES = 3958.8;

    /** Every URL asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Every usage reported through /api/do/, as "action/id/token". */
    public final List<String> usages = Collections.synchronizedList(new ArrayList<String>());

    private final File dir;
    private HttpServer server;

    public ApiServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(new File("stubs/apiserver"));
        int port = apiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in on 127.0.0.1:" + port + "; point http.proxyHost/http.proxyPort at it");
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = uri.getPath();
        requests.add("http://" + host + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
        Map<String, String> query = Query(uri.getRawQuery());
        byte[] body = null;
        int status = 200;
        try {
            if (!API_HOST.equals(host)) {
                File file = new File(dir, "www/" + host + path + (path.endsWith("/") ? "index.xml" : ""));
                if (!path.contains("..") && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
            } else if (path.equals("/api/places")) {
                body = Places(query);
            } else if (path.startsWith("/api/place/")) {
                body = PlacesWithIds(Arrays.asList(path.substring("/api/place/".length()).split(",")));
            } else if (path.equals("/api/categories")) {
                body = Files.readAllBytes(new File(dir, "data/categories.xml").toPath());
            } else if (path.equals("/api/cobrands")) {
                body = Cobrands(query);
            } else if (path.equals("/api/locations")) {
                body = Files.readAllBytes(new File(dir, "data/locations.xml").toPath());
            } else if (path.startsWith("/api/do/")) {
                String[] actionAndIds = path.substring("/api/do/".length()).split("/");
                usages.add(actionAndIds[0] + "/" + actionAndIds[1] + "/" + query.get("token"));
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>ok</result>".getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            body = ("<error>" + e + "</error>").getBytes("UTF-8");
        }
        if (body == null) {
            status = 404;
            body = "<error>Not Found</error>".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> Query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * The places within radius miles of latitude/longitude, of any of the given categories, with a
     * blurb for the given cobrand, nearest first, at most max.
     */
    private byte[] Places(Map<String, String> query) throws Exception {
        final double latitude = Double.parseDouble(query.get("latitude"));
        final double longitude = Double.parseDouble(query.get("longitude"));
        double radius = Double.parseDouble(query.get("radius"));
        int max = query.containsKey("max") ? Integer.parseInt(query.get("max")) : Integer.MAX_VALUE;
        List<String> categories = query.containsKey("categories") ? Arrays.asList(query.get("categories").split(",")) : null;
        String cobrand = query.get("cobrand");

        List<Element> found = new ArrayList<Element>();
        for (Element place : Children(Load("data/places.xml").getDocumentElement(), "place")) {
            if (Miles(latitude, longitude, place) <= radius
                    && (categories == null || !Collections.disjoint(categories, Values(place, "category", "id")))
                    && (cobrand == null || Values(place, "blurb", "cobrand_id").contains(cobrand))) {
                found.add(place);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(place -> Miles(latitude, longitude, place)));
        return Write("places", null, found.subList(0, Math.min(max, found.size())));
    }

    private byte[] PlacesWithIds(List<String> ids) throws Exception {
        List<Element> found = new ArrayList<Element>();
        for (Element place : Children(Load("data/places.xml").getDocumentElement(), "place")) {
            if (ids.contains(Text(place, "id"))) {
                found.add(place);
            }
        }
        return Write("places", null, found);
    }

    /** The news and place cobrands whose radius covers latitude/longitude. */
    private byte[] Cobrands(Map<String, String> query) throws Exception {
        double latitude = Double.parseDouble(query.get("latitude"));
        double longitude = Double.parseDouble(query.get("longitude"));
        Element hash = Load("data/cobrands.xml").getDocumentElement();
        for (String list : new String[] { "news-cobrands", "place-cobrands" }) {
            Element cobrands = Children(hash, list).get(0);
            for (Element cobrand : Children(cobrands, null)) {
                if (Miles(latitude, longitude, cobrand) > Double.parseDouble(Text(cobrand, "radius"))) {
                    cobrands.removeChild(cobrand);
                }
            }
        }
        return Write(null, hash, null);
    }

    /** Great-circle distance in miles from a point to an element's latitude and longitude. */
    private static double Miles(double latitude, double longitude, Element element) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(Double.parseDouble(Text(element, "latitude")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(Text(element, "longitude")) - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private Document Load(String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, name));
    }

    /** The child elements with this tag name, or all child elements for null. */
    private static List<Element> Children(Element parent, String tag) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static String Text(Element parent, String tag) {
        List<Element> children = Children(parent, tag);
        return children.isEmpty() ? "" : children.get(0).getTextContent().trim();
    }

    /** The text of the given child of every descendant with the given tag. */
    private static List<String> Values(Element parent, String tag, String child) {
        List<String> values = new ArrayList<String>();
        NodeList elements = parent.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            values.add(Text((Element) elements.item(i), child));
        }
        return values;
    }

    /** Writes root, or a new element named rootName holding copies of elements. */
    private static byte[] Write(String rootName, Element root, List<Element> elements) throws Exception {
        if (root == null) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            root = document.createElement(rootName);
            document.appendChild(root);
            for (Element element : elements) {
                root.appendChild(document.importNode(element, true));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()), new StreamResult(out));
        return out.toByteArray();
    }
}
