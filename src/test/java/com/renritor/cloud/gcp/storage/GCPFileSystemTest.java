package com.renritor.cloud.gcp.storage;

import com.renritor.cloud.gcp.GCPCloud;
import com.renritor.cloud.gcp.GCPCloudSession;
import com.renritor.cloud.gcp.GCPCloudUtils;
import com.renritor.net.auth.gcp.AuthModelGCPCredentials;
import standin.GoogleCloudStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GCPFileSystemTest {
    static Path data;
    static String key;
    final DBRProgressMonitor monitor = new DBRProgressMonitor();

    @BeforeAll
    static void start() throws Exception {
        data = Files.createTempDirectory("gcs");
        for (String file : List.of("alpha/logs/.location", "alpha/logs/a/b", "beta/media/c", "gamma/.forbidden", "gamma/d/e")) {
            Files.createDirectories(data.resolve(file).getParent());
            Files.writeString(data.resolve(file), "EU");
        }
        key = """
            {"type": "service_account", "client_id": "1", "client_email": "a@b", "private_key_id": "1",
            "private_key": "-----BEGIN PRIVATE KEY-----\\n%s\\n-----END PRIVATE KEY-----"}"""
            .formatted(Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
        Files.writeString(data.resolve("key"), key);
        GoogleCloudStandIn.start(data);
    }

    GCPFileSystem open(String... settings) throws DBException {
        GCPCloud cloud = new GCPCloud("id" + System.nanoTime(), "Test");
        GCPCloudUtils.getGcpCloudProvider().getInstance().addCloud(cloud);
        Map<String, String> properties = new HashMap<>(Map.of("authType", "SESSION_CREDENTIALS", "token", "t"));
        for (int i = 0; i < settings.length; i += 2) {
            properties.put(settings[i], settings[i + 1]);
        }
        var context = new SMSessionContext();
        context.addSession(cloud, new GCPCloudSession(new AuthModelGCPCredentials(properties)));
        return (GCPFileSystem) Stream.of(new GCPFileSystemProvider().getAvailableFileSystems(monitor, () -> context))
            .filter(fs -> fs.getId().equals(cloud.getCloudId())).findFirst().orElseThrow();
    }

    List<String> buckets(GCPFileSystem fs) throws DBException {
        return fs.getRootFolders(monitor).stream().map(GCPFileSystemBucket::getName).sorted().toList();
    }

    @Test
    void offersFileSystemPerCloud() throws Exception {
        GCPFileSystem fs = open();
        assertEquals(List.of("gs", "gcp-storage", "Google Cloud Storage for Test"),
            List.of(fs.getType(), fs.getProviderId(), fs.getDescription()));
        assertEquals(Map.of("blockSize", 1), new GCPFileSystemProvider().prepareEnv(Map.of("blockSize", 1, "token", 2)));
    }

    @Test
    void listsBucketsOfProjects() throws Exception {
        assertEquals(List.of("logs"), buckets(open("projectId", "alpha")));
        assertEquals(List.of("logs", "media"), buckets(open()));
        assertThrows(DBException.class, () -> buckets(open("projectId", "none")));
        assertEquals("Can't obtain GCP cloud session from context", assertThrows(DBException.class,
            () -> new GCPFileSystem(new GCPCloud("x", "x"), new SMSessionContext()).getRootFolders(monitor)).getMessage());
    }

    @Test
    void signsInEachWay() throws Exception {
        Path adc = Path.of(System.getenv("GOOGLE_APPLICATION_CREDENTIALS"));
        Files.deleteIfExists(adc);
        String[][] ways = {{"serviceAccountConfigPath", data.resolve("key").toString()}, {"serviceAccountConfig", key},
            {"serviceAccountConfig", Base64.getEncoder().encodeToString(key.getBytes())},
            {"authType", "SSO_OVER_CLI"}, {"ssoOverCli", "true"}, {"projectId", "beta"}};
        for (String[] way : ways) {
            if (way[0].equals("projectId")) {
                Files.writeString(adc, key);
            }
            assertEquals(List.of("media"), buckets(open("authType", "SERVICE_ACCOUNT", "projectId", "beta", way[0], way[1])));
        }
        Files.delete(adc);
        var sso = new AuthModelGCPCredentials(Map.of("ssoOverCli", "true"));
        sso.resolveCredentials(monitor);
        assertTrue(sso.getToken().startsWith("cli-"));
    }

    @Test
    void browsesAndReadsByUri() throws Exception {
        GCPFileSystem fs = open();
        Path folder = fs.getPathByURI(monitor, URI.create("gs://logs/a/"));
        Path file = fs.getPathByURI(monitor, URI.create("gs://logs/a/b"));
        assertEquals(List.of(true, false, "EU"), List.of(fs.isDirectory(folder), fs.isDirectory(file), Files.readString(file)));
        try (Stream<Path> files = Files.list(folder)) {
            assertEquals(List.of(file), files.toList());
        }
        assertEquals("Cannot find bucket 'd'", assertThrows(DBException.class,
            () -> fs.getPathByURI(monitor, URI.create("gs://d/e"))).getMessage());
    }

    @Test
    void givesRegionAndClosesRootWithUserAgent() throws Exception {
        PrintStream err = System.err;
        var log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        GCPFileSystemBucket root = open("projectId", "alpha").getRootFolders(monitor).get(0);
        Path path = root.getRootPath(monitor);
        System.setErr(err);
        assertTrue(log.toString().contains("User-Agent: Host_Application/1.0.0 (GPN:"));
        assertEquals("EU", root.getCloudRegion(monitor));
        assertNotNull(DBFUtils.getFileSystemId(path.getFileSystem()));
        root.close();
        assertNull(DBFUtils.getFileSystemId(path.getFileSystem()));
    }
}
