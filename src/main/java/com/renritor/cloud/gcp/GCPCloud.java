package com.renritor.cloud.gcp;

import org.jkiss.dbeaver.model.auth.SMAuthSpace;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GCPCloud implements SMAuthSpace {
    private final String cloudId;
    private final String name;

    public GCPCloud(String cloudId, String name) {
        this.cloudId = cloudId;
        this.name = name;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getName() {
        return name;
    }

    public GCPCloudExplorer createExplorer(DBRProgressMonitor monitor, GCPCloudSession session) {
        return new GCPCloudExplorer(session);
    }
}
