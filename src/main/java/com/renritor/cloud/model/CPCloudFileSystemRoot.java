package com.renritor.cloud.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.fs.DBFVirtualFileSystemRoot;

public interface CPCloudFileSystemRoot extends DBFVirtualFileSystemRoot {
    @NotNull
    String getName();
}
