// Stand-in for the host application.
package org.jkiss.dbeaver.model.fs;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

public interface DBFVirtualFileSystem {
    String getFileSystemDisplayName();

    String getType();

    String getDescription();

    DBPImage getIcon();

    String getId();

    String getProviderId();

    List<? extends DBFVirtualFileSystemRoot> getRootFolders(DBRProgressMonitor monitor) throws DBException;

    Path getPathByURI(DBRProgressMonitor monitor, URI uri) throws DBException;

    boolean supportsEmptyFolders();

    boolean isDirectory(Path path);
}
