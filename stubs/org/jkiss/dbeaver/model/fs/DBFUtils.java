// Stand-in for the host application.
package org.jkiss.dbeaver.model.fs;

import org.jkiss.dbeaver.model.auth.SMSessionContext;

import java.nio.file.FileSystem;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DBFUtils {
    private static final Map<FileSystem, String> fileSystemIds = new ConcurrentHashMap<>();

    public static SMSessionContext getSessionContext(DBFFileSystemContainer container) {
        return container.getSessionContext();
    }

    // A null id drops the mapping.
    public static void mapFileSystem(FileSystem fileSystem, String fsId) {
        if (fsId == null) {
            fileSystemIds.remove(fileSystem);
        } else {
            fileSystemIds.put(fileSystem, fsId);
        }
    }

    public static String getFileSystemId(FileSystem fileSystem) {
        return fileSystemIds.get(fileSystem);
    }
}
