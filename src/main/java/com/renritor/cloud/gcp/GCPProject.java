package com.renritor.cloud.gcp;

public class GCPProject {
    private final String projectId;

    public GCPProject(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
