// Stand-in for the data web service (the real server can't be had here): an HTTPS server with a
// self-signed certificate made at start, answering from DataService at BASE_PATH both
//  - JSON: POST <base>/<Operation>, body and reply keyed as the app's JSON classes expect, the
//    reply wrapped in {"d": ...}, an unknown butler answered with {"Message": ...};
//  - SOAP 1.1: POST <base> with SOAPAction cae.it/IdataService2/<Operation>, refusals as faults.
// Basic authorization is checked against the data file's accounts (401 otherwise), and a reply is
// gzipped when the request accepts it. Run alone: see README.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class DataServiceServer
{
    public static final String BASE_PATH = "/DataService2/DataService2.svc/web";
    private static final String PASSWORD = "standin";

    private final DataService data;
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private volatile long delay;
    private HttpsServer server;
    private ExecutorService executor;
    private File trustStore;
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Instant.class, (JsonSerializer<Instant>) (instant, type, context) -> new JsonPrimitive(instant.toString()))
            .create();

    public DataServiceServer(DataService data)
    {
        this.data = data;
    }

    public DataService data()
    {
        return data;
    }

    /** How many requests of an operation were answered, over either protocol. */
    public int requests(String operation)
    {
        return requests.getOrDefault(operation, new AtomicInteger()).get();
    }

    /** Answers slowly, as a busy server does, by this many milliseconds. */
    public void delay(long millis)
    {
        delay = millis;
    }

    /** Starts on a free port of this machine when port is 0. */
    public DataServiceServer start(int port) throws Exception
    {
        File dir = Files.createTempDirectory("standin").toFile();
        File keyStore = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore))
        {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Certificate certificate = keys.getCertificate("standin");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", certificate);
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore))
        {
            trust.store(out, PASSWORD.toCharArray());
        }

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BASE_PATH, this::handle);
        executor = serve(server, "data-service-standin");
        return this;
    }

    /** Starts a server answering on daemon threads, so a run can end while it listens. */
    static ExecutorService serve(HttpServer server, String name)
    {
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return executor;
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl()
    {
        return "https://localhost:" + server.getAddress().getPort() + BASE_PATH;
    }

    /**
     * A trust store (PKCS12, password "standin") holding this server's certificate, for clients
     * that check certificates.
     */
    public File trustStore()
    {
        return trustStore;
    }

    public static String trustStorePassword()
    {
        return PASSWORD;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (delay > 0)
                Thread.sleep(delay);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                reply(exchange, 405, null, null);
            }
            else if (!data.authorized(exchange.getRequestHeaders().getFirst("Authorization")))
            {
                reply(exchange, 401, null, null);
            }
            else if (path.equals(BASE_PATH) || path.equals(BASE_PATH + "/"))
            {
                soap(exchange, body);
            }
            else
            {
                json(exchange, path.substring(BASE_PATH.length() + 1), body);
            }
        }
        catch (Exception e)
        {
            reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            exchange.close();
        }
    }

    private void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        if (body == null)
        {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip"))
        {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
            {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Instant date(String text)
    {
        return OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
    }

    // ---------------------------------------------------------------- JSON

    private void json(HttpExchange exchange, String operation, byte[] body) throws IOException
    {
        requests.computeIfAbsent(operation, o -> new AtomicInteger()).incrementAndGet();
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String butler = request.has("butlerName") ? request.get("butlerName").getAsString() : null;
        long now = Instant.now().getEpochSecond();
        Object result;
        try
        {
            switch (operation)
            {
                case "GetBasicData":
                    JsonObject filterBy = request.getAsJsonObject("filterBy");
                    result = data.getBasicData(butler, filterBy != null && filterBy.has("CustomFilter")
                            ? filterBy.getAsJsonObject("CustomFilter").get("Name").getAsString() : null);
                    break;
                case "GetDataStatus":
                    result = data.getDataStatus(butler, request.has("customFilter")
                            ? request.getAsJsonObject("customFilter").get("Name").getAsString() : null, now);
                    break;
                case "GetSettings":
                    List<String> types = new ArrayList<>();
                    request.getAsJsonArray("settingTypes").forEach(t -> types.add(t.getAsString()));
                    result = data.getSettings(butler, types, request.has("Id") ? request.get("Id").getAsInt() : 0);
                    break;
                case "GetMeasures":
                    List<DataService.MeasureRequest> requests = new ArrayList<>();
                    request.getAsJsonArray("dataInfo").forEach(item -> {
                        JsonObject info = item.getAsJsonObject();
                        DataService.MeasureRequest r = new DataService.MeasureRequest();
                        r.id = info.get("Id").getAsInt();
                        r.start = date(info.get("DateStart").getAsString());
                        r.end = date(info.get("DateEnd").getAsString());
                        r.validated = info.has("Validated") && info.get("Validated").getAsBoolean();
                        r.elaboration = info.has("ElaborationName") ? info.get("ElaborationName").getAsString() : null;
                        requests.add(r);
                    });
                    result = data.getMeasures(butler, requests, request.has("isSelective") && request.get("isSelective").getAsBoolean(), now);
                    break;
                default:
                    reply(exchange, 404, null, null);
                    return;
            }
        }
        catch (DataService.Refusal refusal)
        {
            // an application error, as the service's JSON endpoint reports it
            JsonObject error = new JsonObject();
            error.addProperty("ExceptionType", "System.ServiceModel.FaultException");
            error.addProperty("Message", refusal.getMessage());
            int status = "GetBasicData".equals(operation) ? 200 : 500;
            reply(exchange, status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("d", gson.toJsonTree(result));
        reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(wrapper).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- SOAP

    private static Node child(Node parent, String localName)
    {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && !isNil(n))
                return n;
        return null;
    }

    private static boolean isNil(Node n)
    {
        Node nil = n.getAttributes().getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
        return nil != null && "true".equals(nil.getNodeValue());
    }

    private static List<Node> children(Node parent)
    {
        List<Node> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                list.add(n);
        return list;
    }

    private static String text(Node parent, String localName)
    {
        Node n = child(parent, localName);
        return n == null ? null : n.getTextContent().trim();
    }

    private void soap(HttpExchange exchange, byte[] body) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
        Node call = children(child(document.getDocumentElement(), "Body")).get(0);
        String operation = call.getLocalName();
        requests.computeIfAbsent(operation, o -> new AtomicInteger()).incrementAndGet();
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (action == null || !action.replace("\"", "").equals("cae.it/IdataService2/" + operation))
        {
            fault(exchange, "The SOAP action does not match the operation " + operation);
            return;
        }
        String butler = text(call, "butlerName");
        long now = Instant.now().getEpochSecond();
        Object result;
        try
        {
            switch (operation)
            {
                case "GetBasicData":
                    result = data.getBasicData(butler, text(child(child(call, "filterBy"), "CustomFilter"), "Name"));
                    break;
                case "GetDataStatus":
                    result = data.getDataStatus(butler, text(child(call, "customFilter"), "Name"), now);
                    break;
                case "GetSettings":
                    List<String> types = new ArrayList<>();
                    for (Node n : children(child(call, "settingTypes")))
                        types.add(n.getTextContent().trim());
                    String id = text(call, "Id");
                    result = data.getSettings(butler, types, id == null ? 0 : Integer.parseInt(id));
                    break;
                case "GetMeasures":
                    List<DataService.MeasureRequest> requests = new ArrayList<>();
                    for (Node n : children(child(call, "dataInfo")))
                    {
                        DataService.MeasureRequest r = new DataService.MeasureRequest();
                        r.id = Integer.parseInt(text(n, "Id"));
                        r.start = date(text(n, "DateStart"));
                        r.end = date(text(n, "DateEnd"));
                        r.validated = Boolean.parseBoolean(text(n, "Validated"));
                        r.elaboration = text(n, "ElaborationName");
                        requests.add(r);
                    }
                    result = data.getMeasures(butler, requests, Boolean.parseBoolean(text(call, "isSelective")), now);
                    break;
                default:
                    fault(exchange, "Unknown operation " + operation);
                    return;
            }
        }
        catch (RuntimeException refusedOrMalformed)
        {
            fault(exchange, refusedOrMalformed.getMessage());
            return;
        }
        StringBuilder xml = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
        xml.append('<').append(operation).append("Response xmlns=\"cae.it\"><").append(operation)
                .append("Result xmlns:a=\"http://schemas.datacontract.org/2004/07/DataServiceTypes\">");
        writeValue(xml, operation + "Result", result);
        xml.append("</").append(operation).append("Result></").append(operation).append("Response></s:Body></s:Envelope>");
        reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The element name of a list's items, from the list's own name. */
    private static String itemName(String listName)
    {
        switch (listName)
        {
            case "GetDataStatusResult":
                return "DataStatus";
            case "GetMeasuresResult":
                return "MeasureValue";
            case "ValueAlertRows":
                return "AlertRow";
            case "Values":
                return "MeasValue";
            default:
                return listName.substring(0, listName.length() - 1);
        }
    }

    /** Maps become child elements, lists items; null properties are left out. */
    private static void writeValue(StringBuilder xml, String name, Object value)
    {
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                if (e.getValue() != null)
                    writeElement(xml, (String) e.getKey(), e.getValue());
        }
        else if (value instanceof List)
        {
            for (Object item : (List<?>) value)
                writeElement(xml, itemName(name), item);
        }
        else
        {
            xml.append(escape(String.valueOf(value)));
        }
    }

    private static void writeElement(StringBuilder xml, String name, Object value)
    {
        xml.append("<a:").append(name).append('>');
        writeValue(xml, name, value);
        xml.append("</a:").append(name).append('>');
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void fault(HttpExchange exchange, String message) throws IOException
    {
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring xml:lang=\"en-US\">" + escape(message) + "</faultstring>"
                + "</s:Fault></s:Body></s:Envelope>";
        reply(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the server alone on -Dport (default 8443) until stopped. */
    public static void main(String[] args) throws Exception
    {
        DataServiceServer server = new DataServiceServer(DataService.loadDefault()).start(Integer.getInteger("port", 8443));
        System.out.println("Data service stand-in at " + server.baseUrl() + " (trust store " + server.trustStore() + ")");
        Thread.currentThread().join();
    }
}
