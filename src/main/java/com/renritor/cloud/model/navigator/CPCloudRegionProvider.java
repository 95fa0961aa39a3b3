package com.renritor.cloud.model.navigator;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface CPCloudRegionProvider {
    String getCloudRegion(DBRProgressMonitor monitor) throws DBException;
}
