import com.renritor.cloud.gcp.GCPCloud;
import com.renritor.cloud.gcp.GCPCloudSession;
import com.renritor.cloud.gcp.GCPCloudUtils;
import com.renritor.cloud.gcp.storage.GCPFileSystemProvider;
import com.renritor.cloud.model.navigator.CPCloudRegionProvider;
import com.renritor.net.auth.gcp.AuthModelGCPCredentials;
import standin.GoogleCloudStandIn;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystemRoot;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

// The host application's part; README.md tells its arguments.
public class GCPStorageExample {
    public static void main(String[] args) throws Exception {
        Map<String, String> settings = Stream.of(args).skip(1).filter(arg -> !arg.startsWith("gs://"))
            .map(arg -> arg.split("=", 2)).collect(Collectors.toMap(keyValue -> keyValue[0], keyValue -> keyValue[1]));
        try (GoogleCloudStandIn standIn = GoogleCloudStandIn.start(Path.of(args[0]))) {
            GCPCloud cloud = new GCPCloud("example-cloud", "Example cloud");
            GCPCloudUtils.getGcpCloudProvider().getInstance().addCloud(cloud);
            SMSessionContext sessionContext = new SMSessionContext();
            sessionContext.addSession(cloud, new GCPCloudSession(new AuthModelGCPCredentials(settings)));

            GCPFileSystemProvider provider = new GCPFileSystemProvider();
            System.out.println("NIO options kept: " + provider.prepareEnv(settings));
            DBRProgressMonitor monitor = new DBRProgressMonitor();
            for (DBFVirtualFileSystem fs : provider.getAvailableFileSystems(monitor, () -> sessionContext)) {
                System.out.println("File system " + fs.getId() + " (" + fs.getType() + "): " + fs.getDescription());
                for (DBFVirtualFileSystemRoot root : fs.getRootFolders(monitor)) {
                    System.out.println("  bucket " + root.getRootId() + " in " + ((CPCloudRegionProvider) root).getCloudRegion(monitor));
                }
                for (String uri : Stream.of(args).filter(arg -> arg.startsWith("gs://")).toList()) {
                    try {
                        Path path = fs.getPathByURI(monitor, URI.create(uri));
                        if (fs.isDirectory(path)) {
                            try (Stream<Path> entries = Files.list(path)) {
                                System.out.println(uri + " holds " + entries.toList());
                            }
                        } else {
                            System.out.println(uri + ": " + Files.readString(path));
                        }
                    } catch (Exception e) {
                        System.out.println(uri + ": " + e.getMessage());
                    }
                }
                for (DBFVirtualFileSystemRoot root : fs.getRootFolders(monitor)) {
                    root.close();
                }
            }
        }
    }
}
