package com.renritor.cloud.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthSpace;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystem;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.List;

/**
 * Reads the roots once and keeps them: each holds its open NIO file system until closed.
 */
public abstract class AbstractCloudVirtualFileSystem<R extends CPCloudFileSystemRoot, C extends SMAuthSpace> implements DBFVirtualFileSystem {
    protected final C cloud;
    protected final SMSessionContext sessionContext;
    private List<R> rootFolders;

    protected AbstractCloudVirtualFileSystem(C cloud, SMSessionContext sessionContext) {
        this.cloud = cloud;
        this.sessionContext = sessionContext;
    }

    @Override
    public synchronized List<R> getRootFolders(DBRProgressMonitor monitor) throws DBException {
        if (rootFolders == null) {
            rootFolders = getBucketsFromCloudSystem(monitor);
        }
        return rootFolders;
    }

    protected abstract List<R> getBucketsFromCloudSystem(DBRProgressMonitor monitor) throws DBException;
}
