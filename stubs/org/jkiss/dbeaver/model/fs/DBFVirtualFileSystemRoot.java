// Stand-in for the host application.
package org.jkiss.dbeaver.model.fs;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

import java.io.Closeable;
import java.nio.file.Path;

public interface DBFVirtualFileSystemRoot extends Closeable {
    DBFVirtualFileSystem getFileSystem();

    String getRootId();

    DBPImage getRootIcon();

    Path getRootPath(DBRProgressMonitor monitor) throws DBException;
}
