package com.renritor.cloud.gcp;

import com.renritor.net.auth.gcp.AuthModelGCPCredentials;

import org.jkiss.dbeaver.model.auth.SMSession;

public class GCPCloudSession implements SMSession {
    private final AuthModelGCPCredentials credentials;

    public GCPCloudSession(AuthModelGCPCredentials credentials) {
        this.credentials = credentials;
    }

    public AuthModelGCPCredentials getCredentials() {
        return credentials;
    }
}
