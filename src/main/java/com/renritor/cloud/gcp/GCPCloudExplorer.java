package com.renritor.cloud.gcp;

import com.renritor.cloud.gcp.storage.GCPFileSystem;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.cloudresourcemanager.v3.CloudResourceManager;
import com.google.auth.http.HttpCredentialsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GCPCloudExplorer {
    private final GCPCloudSession session;

    public GCPCloudExplorer(GCPCloudSession session) {
        this.session = session;
    }

    public List<GCPProject> getRootFolders(DBRProgressMonitor monitor) throws DBException {
        CloudResourceManager resourceManager = new CloudResourceManager.Builder(
            new NetHttpTransport(),
            GsonFactory.getDefaultInstance(),
            new HttpCredentialsAdapter(GCPFileSystem.createCredentials(monitor, session.getCredentials()))
        ).build();
        List<GCPProject> projects = new ArrayList<>();
        try {
            String pageToken = null;
            do {
                var response = resourceManager.projects().search().setPageToken(pageToken).execute();
                if (response.getProjects() != null) {
                    for (var project : response.getProjects()) {
                        projects.add(new GCPProject(project.getProjectId()));
                    }
                }
                pageToken = response.getNextPageToken();
            } while (pageToken != null);
        } catch (IOException e) {
            throw new DBException("Error reading GCP projects", e);
        }
        return projects;
    }
}
