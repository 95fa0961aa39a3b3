/*
 * Creates one GCPFileSystem per available GCP cloud, all sharing the session context of the
 * requesting container. Each call builds new instances, so their cached credentials are not reused
 * across calls. prepareEnv narrows an environment map to the configuration keys listed in
 * SUPPORTED_CONFIG_KEYS.
 */
package com.renritor.cloud.gcp.storage;

import com.renritor.cloud.gcp.GCPCloud;
import com.renritor.cloud.gcp.GCPCloudProvider;
import com.renritor.cloud.gcp.GCPCloudUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.AbstractFileSystemProvider;
import org.jkiss.dbeaver.model.fs.DBFFileSystemContainer;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GCPFileSystemProvider extends AbstractFileSystemProvider {

    /**
     * The allow-list that prepareEnv filters on; any key not named here is silently dropped from
     * the environment.
     */
    private static final Set<String> SUPPORTED_CONFIG_KEYS = Set.of(
        "workingDirectory",
        "permitEmptyPathComponents",
        "stripPrefixSlash",
        "usePseudoDirectories",
        "blockSize",
        "maxChannelReopens",
        "userProject",
        "useUserProjectOnlyForRequesterPaysBuckets",
        "retryableHttpCodes",
        "reopenableExceptions"
    );

    @Override
    public DBFVirtualFileSystem[] getAvailableFileSystems(@NotNull DBRProgressMonitor monitor, @NotNull DBFFileSystemContainer fsContainer) throws DBException {
        GCPCloudProvider provider = GCPCloudUtils.getGcpCloudProvider().getInstance();
        List<GCPCloud> clouds = provider.getAvailableClouds();
        SMSessionContext sessionContext = DBFUtils.getSessionContext(fsContainer);
        return clouds.stream().map(cloud -> new GCPFileSystem(cloud, sessionContext)).toArray(DBFVirtualFileSystem[]::new);
    }


    @Override
    public Map<String, ?> prepareEnv(Map<String, ?> env) {
        // Only whitelisted entries survive. For example, {"blockSize": 1024, "region": "eu"}
        // becomes {"blockSize": 1024}. Collectors.toMap throws on a null value, so a whitelisted
        // key mapped to null fails here.
        return env.entrySet().stream()
            .filter(entry -> SUPPORTED_CONFIG_KEYS.contains(entry.getKey()))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
