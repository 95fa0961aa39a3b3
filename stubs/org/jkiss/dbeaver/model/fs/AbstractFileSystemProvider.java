// Stand-in for the host application.
package org.jkiss.dbeaver.model.fs;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.util.Map;

public abstract class AbstractFileSystemProvider {
    public abstract DBFVirtualFileSystem[] getAvailableFileSystems(DBRProgressMonitor monitor, DBFFileSystemContainer fsContainer) throws DBException;

    public abstract Map<String, ?> prepareEnv(Map<String, ?> env);
}
