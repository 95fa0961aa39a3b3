/*
 * Presents the Google Cloud Storage buckets of one GCP cloud as the roots of a virtual file
 * system. getBucketsFromCloudSystem chooses which projects to scan: the credential's project, else
 * the default project from the storage options, else every project the cloud explorer lists. It
 * then builds one Storage client per project and lists each project's buckets in jobs. Google
 * credentials are built once by createCredentials from the session's auth model and cached, so
 * every StorageOptions made here or by a bucket shares them. getPathByURI maps a gs URI onto the
 * root path of a listed bucket.
 */
package com.renritor.cloud.gcp.storage;

import com.renritor.cloud.gcp.GCPCloud;
import com.renritor.cloud.gcp.GCPCloudExplorer;
import com.renritor.cloud.gcp.GCPCloudSession;
import com.renritor.cloud.gcp.GCPProject;
import com.renritor.cloud.model.AbstractCloudVirtualFileSystem;
import com.renritor.net.auth.gcp.AuthModelGCPCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;
import com.google.auth.Credentials;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.OAuth2Credentials;
import com.google.cloud.storage.Bucket;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageException;
import com.google.cloud.storage.StorageOptions;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.CommonUtils;

public class GCPFileSystem extends AbstractCloudVirtualFileSystem<GCPFileSystemBucket, GCPCloud> {

    private static final Log log = Log.getLog(GCPFileSystem.class);

    /**
     * Set on the first createStorageOptions call and never cleared in this class, so later storage
     * options keep using the first credentials built.
     */
    private Credentials googleCredentials;

    public GCPFileSystem(GCPCloud cloud, SMSessionContext sessionContext) {
        super(cloud, sessionContext);
    }

    @Override
    public String getFileSystemDisplayName() {
        return cloud.getName();
    }

    @NotNull
    @Override
    public String getType() {
        return "gs";
    }

    @Override
    public String getDescription() {
        return "Google Cloud Storage for " + cloud.getName();
    }

    @Nullable
    @Override
    public DBPImage getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return cloud.getCloudId();
    }

    @Override
    public String getProviderId() {
        return "gcp-storage";
    }

    @Override
    protected List<GCPFileSystemBucket> getBucketsFromCloudSystem(DBRProgressMonitor monitor) throws DBException {
        // Built with no project id; its getProjectId result is the second choice for the active
        // project below, and its service is reused if that project is scanned.
        StorageOptions singleStorageOptions = createStorageOptions(monitor, null);

        List<String> projectList = new ArrayList<>();
        // Project choice runs in order: the credential's own project, then the options' default,
        // and only if both are empty every project from the explorer. For example, no project in
        // the credentials and no default means one job per listed project.
        String activeProject = getAuthCredentials(monitor).getProjectId();
        if (CommonUtils.isEmpty(activeProject)) {
            activeProject = singleStorageOptions.getProjectId();
        }
        if (CommonUtils.isEmpty(activeProject)) {
            SMSession cloudSession = sessionContext.getSpaceSession(monitor, cloud, true);
            GCPCloudExplorer explorer = cloud.createExplorer(monitor, (GCPCloudSession) cloudSession);
            for (GCPProject project : explorer.getRootFolders(monitor)) {
                projectList.add(project.getProjectId());
            }
        } else {
            projectList.add(activeProject);
        }

        try {
            monitor.beginTask("Read GCP buckets", projectList.size());
            Map<String, Storage> storages = new HashMap<>();
            for (String project : projectList) {
                monitor.subTask("Acquire GCP storage for project " + project);
                // Reuses the client already built for the default project instead of creating a
                // second StorageOptions for it.
                if (project.equals(singleStorageOptions.getProjectId())) {
                    storages.put(project, singleStorageOptions.getService());
                } else {
                    storages.put(project, createStorageOptions(monitor, project).getService());
                }
            }
            // Synchronized because the per-project jobs may add buckets from different threads, so
            // bucket order follows job completion rather than project order.
            List<GCPFileSystemBucket> result = Collections.synchronizedList(new ArrayList<>());

            RuntimeUtils.executeJobsForEach(storages.entrySet(), (lambdaMonitor, entry) -> {
                try {
                    for (Bucket bucket : entry.getValue().list(
                        Storage.BucketListOption.dedupe()
                    ).iterateAll()) {
                        result.add(new GCPFileSystemBucket(this, entry.getKey(), bucket));
                    }
                } catch (Exception e) {
                    // A 403 from one project only drops that project's buckets, so the others
                    // still come back. Any other failure aborts the whole listing and is wrapped
                    // again at the outer catch.
                    if (e instanceof StorageException se && se.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        log.debug("Project '" + entry.getKey() + "' is not accessible");
                        // Skip this project
                    } else {
                        throw new DBException("Error reading buckets", e);
                    }
                }
            });
            return result;
        } catch (Exception e) {
            throw new DBException("Error reading GCP buckets", e);
        }
    }

    /**
     * Each call builds fresh options around the shared cached credentials. A null projectId leaves
     * the project to the client library's default, which is what the listing above relies on.
     */
    public StorageOptions createStorageOptions(DBRProgressMonitor monitor, @Nullable String projectId) throws DBException {
        if (googleCredentials == null) {
            AuthModelGCPCredentials credentials = getAuthCredentials(monitor);
            googleCredentials = createCredentials(monitor, credentials);
        }
        return StorageOptions.newBuilder()
            .setHeaderProvider(GCPServiceUtils.createHeaderProvider())
            .setCredentials(googleCredentials)
            .setProjectId(projectId)
            .build();
    }

    /**
     * Resolves the auth model, then picks one source. Session and SSO-over-CLI modes use the
     * resolved token. Other modes use a service-account config file path, else inline config data,
     * else application default credentials.
     */
    public static Credentials createCredentials(@NotNull DBRProgressMonitor monitor, @NotNull AuthModelGCPCredentials gcpCredentials) throws DBException {
        try {
            gcpCredentials.resolveCredentials(monitor);

            if (gcpCredentials.getAuthType() == GCPAuthType.SESSION_CREDENTIALS ||
                gcpCredentials.getAuthType() == GCPAuthType.SSO_OVER_CLI ||
                gcpCredentials.isSsoOverCli()
            ) {
                String token = gcpCredentials.getToken();
                // The token is wrapped with no expiry time, so these credentials carry only that
                // one token.
                return OAuth2Credentials.create(new AccessToken(token, null));
            } else {
                String credFileName = CommonUtils.toString(gcpCredentials.getServiceAccountConfigPath());
                String credEncodedData = CommonUtils.toString(gcpCredentials.getServiceAccountConfig());
                // A config file path takes precedence when both a path and inline data are set.
                if (CommonUtils.isNotEmpty(credFileName)) {
                    try (InputStream cfgFileStream = new FileInputStream(credFileName)) {
                        return GoogleCredentials.fromStream(cfgFileStream);
                    }
                } else if (CommonUtils.isNotEmpty(credEncodedData)) {
                    // Inline config may be either Base64-encoded or raw JSON. Raw JSON beginning
                    // with '{' is not valid Base64, so decoding throws and the original text is
                    // parsed as is.
                    try {
                        credEncodedData = new String(Base64.getDecoder().decode(credEncodedData), StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        // Not a base64
                    }
                    try (InputStream cfgFileStream = new ByteArrayInputStream(credEncodedData.getBytes(StandardCharsets.UTF_8))) {
                        return GoogleCredentials.fromStream(cfgFileStream);
                    } catch (IOException e) {
                        throw new DBException("Error resolving credentials from stream", e);
                    }
                }
            }
            // Reached only for service-account modes where neither a path nor inline data is set.
            return GoogleCredentials.getApplicationDefault();
        } catch (Exception e) {
            // Every failure, including the DBException thrown for bad inline data, ends up wrapped
            // in this message.
            throw new DBException("Error reading Google credentials", e);
        }
    }

    @Override
    public Path getPathByURI(DBRProgressMonitor monitor, URI uri) throws DBException {
        String bucketName = CommonUtils.toString(uri.getHost(), uri.getAuthority());
        List<GCPFileSystemBucket> roots = getRootFolders(monitor);
        // A linear search by name over the listed roots. A bucket that is not listed, such as one
        // in a project that returned 403, fails here.
        GCPFileSystemBucket rootBucket = roots.stream().filter(bucket -> bucket.getName().equals(bucketName))
                .findFirst()
                .orElseThrow(() -> new DBException("Cannot find bucket '" + bucketName + "'"));

        return rootBucket.getRootPath(monitor).resolve(uri.getPath());
    }

    @Override
    public boolean supportsEmptyFolders() {
        // Folders exist only as name prefixes of objects, so an empty folder cannot be kept.
        return false;
    }

    @Override
    public boolean isDirectory(Path path) {
        // The check is purely textual: "reports/2023/" counts as a directory, but "reports/2023"
        // does not, even when objects exist under it.
        return path.toString().endsWith("/");
    }

    private AuthModelGCPCredentials getAuthCredentials(DBRProgressMonitor monitor) throws DBException {
        // The storage code needs a GCPCloudSession because the credentials come from it; any other
        // session type is rejected.
        SMSession session = sessionContext.getSpaceSession(monitor, cloud, true);
        if (session instanceof GCPCloudSession s) {
            return s.getCredentials();
        } else {
            throw new DBException("Can't obtain GCP cloud session from context");
        }
    }
}
