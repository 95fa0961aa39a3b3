/*
 * Wraps one listed bucket as a file system root. The first getRootPath call opens an NIO
 * CloudStorageFileSystem for the bucket and caches its root path. It also maps that NIO file
 * system to the owning GCPFileSystem id. close undoes the mapping and closes the NIO file system,
 * so a later getRootPath opens a new one.
 */
package com.renritor.cloud.gcp.storage;

import com.renritor.cloud.model.CPCloudFileSystemRoot;
import com.renritor.cloud.model.navigator.CPCloudRegionProvider;
import com.google.cloud.storage.Bucket;
import com.google.cloud.storage.contrib.nio.CloudStorageConfiguration;
import com.google.cloud.storage.contrib.nio.CloudStorageFileSystem;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.fs.DBFUtils;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GCPFileSystemBucket implements CPCloudFileSystemRoot, CPCloudRegionProvider {
    private final GCPFileSystem fs;
    private final String projectId;
    private final Bucket bucket;
    /**
     * Opened lazily by getRootPath and closed by close.
     */
    private CloudStorageFileSystem instance;
    /**
     * Cached once opened, so repeated calls skip creating and mapping the file system again.
     */
    private Path bucketPath;

    public GCPFileSystemBucket(GCPFileSystem fs, String projectId, Bucket bucket) {
        this.fs = fs;
        this.projectId = projectId;
        this.bucket = bucket;
    }

    @NotNull
    @Override
    public String getName() {
        return bucket.getName();
    }

    @Override
    public DBFVirtualFileSystem getFileSystem() {
        return fs;
    }

    @NotNull
    @Override
    public String getRootId() {
        return bucket.getName();
    }

    @Nullable
    @Override
    public DBPImage getRootIcon() {
        return null;
    }

    @Override
    public Path getRootPath(DBRProgressMonitor monitor) throws DBException {
        if (bucketPath != null) {
            return bucketPath;
        }
        if (instance == null) {
            CloudStorageConfiguration csConfig = CloudStorageConfiguration.builder()
                .userProject(projectId)
                .build();
            instance = CloudStorageFileSystem
                .forBucket(bucket.getName(), csConfig, fs.createStorageOptions(monitor, projectId));
        }
        // Only the first root directory is used as the bucket's path.
        Iterator<Path> rootDirectories = instance.getRootDirectories().iterator();
        if (!rootDirectories.hasNext()) {
            throw new DBException("No root directory for bucket '" + getName() + "'");
        }
        this.bucketPath = rootDirectories.next();
        // Links the NIO file system to this virtual file system's id so that paths from it can be
        // traced back to the owner.
        DBFUtils.mapFileSystem(bucketPath.getFileSystem(), fs.getId());
        return bucketPath;
    }

    @Override
    public void close() throws IOException {
        if (bucketPath != null) {
            // The mapping is cleared before the NIO file system is closed.
            DBFUtils.mapFileSystem(bucketPath.getFileSystem(), null);
            bucketPath = null;
        }
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public String getCloudRegion(DBRProgressMonitor monitor) throws DBException {
        return bucket.getLocation();
    }
}
