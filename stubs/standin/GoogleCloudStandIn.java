// Stand-in for Google Cloud's storage, token and project search servers; start() redirects this JVM's https to it.
package standin;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.storage.model.Bucket;
import com.google.api.services.storage.model.Buckets;
import com.google.api.services.storage.model.Objects;
import com.google.api.services.storage.model.StorageObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class GoogleCloudStandIn implements Closeable {
    private static final Pattern OBJECT_PATH = Pattern.compile("(/download)?/storage/v1/b/([^/]+)/o(?:/(.+))?");
    private static volatile int redirectPort;
    private static boolean redirectInstalled;

    private final Path folder;
    private final HttpServer server;

    private GoogleCloudStandIn(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized GoogleCloudStandIn start(Path folder) throws IOException {
        GoogleCloudStandIn standIn = new GoogleCloudStandIn(folder);
        redirectPort = standIn.server.getAddress().getPort();
        if (!redirectInstalled) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", redirectPort, url.getFile()).openConnection();
                }
            });
            redirectInstalled = true;
        }
        return standIn;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        System.err.println(exchange.getRequestMethod() + " " + path + "?" + query
            + " User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent"));
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        Matcher objectPath = OBJECT_PATH.matcher(path);
        Path bucket = !objectPath.matches() ? null : children(folder).stream()
            .map(project -> project.resolve(objectPath.group(2))).filter(Files::isDirectory).findFirst().orElse(null);
        if (path.equals("/token")) {
            reply(exchange, 200, new GenericJson().set("access_token", "standin-" + System.nanoTime())
                .set("token_type", "Bearer").set("expires_in", 3600));
        } else if (!String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")) {
            error(exchange, 401, "No bearer token");
        } else if (path.equals("/v3/projects:search")) {
            reply(exchange, 200, new GenericJson().set("projects",
                children(folder).stream().map(project -> Map.of("projectId", name(project))).toList()));
        } else if (path.equals("/storage/v1/b")) {
            Path project = folder.resolve(params.get("project"));
            if (!children(folder).contains(project)) {
                error(exchange, 404, "No project " + name(project));
            } else if (Files.exists(project.resolve(".forbidden"))) {
                error(exchange, 403, "Forbidden");
            } else {
                List<Bucket> buckets = new ArrayList<>();
                for (Path dir : children(project)) {
                    Path location = dir.resolve(".location");
                    buckets.add(new Bucket().setName(name(dir))
                        .setLocation(Files.exists(location) ? Files.readString(location).trim() : "US"));
                }
                reply(exchange, 200, new Buckets().setItems(buckets));
            }
        } else if (bucket == null) {
            error(exchange, 404, "Not found: " + path);
        } else {
            handleObject(exchange, bucket, objectPath, params);
        }
    }

    private void handleObject(HttpExchange exchange, Path bucket, Matcher objectPath, Map<String, String> params) throws IOException {
        List<String> names;
        try (Stream<Path> files = Files.walk(bucket)) {
            names = files.filter(file -> Files.isRegularFile(file) && !name(file).startsWith("."))
                .map(file -> bucket.relativize(file).toString()).sorted().toList();
        }
        String name = objectPath.group(3) == null ? null : URLDecoder.decode(objectPath.group(3), StandardCharsets.UTF_8);
        if (name == null) {
            String prefix = params.getOrDefault("prefix", "");
            String delimiter = params.get("delimiter");
            List<StorageObject> items = new ArrayList<>();
            TreeSet<String> prefixes = new TreeSet<>();
            for (String objectName : names) {
                int end = delimiter == null ? -1 : objectName.indexOf(delimiter, prefix.length());
                if (!objectName.startsWith(prefix)) {
                    continue;
                } else if (end < 0) {
                    items.add(metadata(bucket, objectName));
                } else {
                    prefixes.add(objectName.substring(0, end + delimiter.length()));
                }
            }
            reply(exchange, 200, new Objects().setItems(items).setPrefixes(new ArrayList<>(prefixes)));
        } else if (!names.contains(name)) {
            error(exchange, 404, "No object " + name);
        } else if (objectPath.group(1) != null) {
            send(exchange, 200, Files.readAllBytes(bucket.resolve(name)));
        } else {
            reply(exchange, 200, metadata(bucket, name));
        }
    }

    private static StorageObject metadata(Path bucket, String name) throws IOException {
        Path file = bucket.resolve(name);
        return new StorageObject().setBucket(name(bucket)).setName(name)
            .setSize(BigInteger.valueOf(Files.size(file)))
            .setGeneration(Files.getLastModifiedTime(file).toMillis());
    }

    private static List<Path> children(Path dir) throws IOException {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(entry -> Files.isDirectory(entry) && !name(entry).startsWith(".")).sorted().toList();
        }
    }

    private static String name(Path path) {
        return path.getFileName().toString();
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        reply(exchange, code, new GenericJson().set("error", Map.of("code", code, "message", message)));
    }

    private static void reply(HttpExchange exchange, int code, GenericJson json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, code, GsonFactory.getDefaultInstance().toByteArray(json));
    }

    private static void send(HttpExchange exchange, int code, byte[] content) throws IOException {
        exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        exchange.getResponseBody().write(content);
        exchange.close();
    }
}
