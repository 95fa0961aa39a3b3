package com.renritor.net.auth.gcp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AuthModelGCPCredentials {
    private final Map<String, String> properties;
    private String token;

    public AuthModelGCPCredentials(@NotNull Map<String, String> properties) {
        this.properties = properties;
        this.token = properties.get("token");
    }

    /**
     * SSO over the CLI takes its token from the gcloud CLI's login. The other types have nothing to resolve.
     */
    public void resolveCredentials(@NotNull DBRProgressMonitor monitor) throws DBException {
        if (getAuthType() != GCPAuthType.SSO_OVER_CLI && !isSsoOverCli()) {
            return;
        }
        try {
            Process process = new ProcessBuilder("gcloud", "auth", "print-access-token")
                .redirectErrorStream(true)
                .start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) {
                throw new DBException("gcloud failed: " + output);
            }
            token = output;
        } catch (IOException | InterruptedException e) {
            throw new DBException("Cannot run gcloud", e);
        }
    }

    public GCPAuthType getAuthType() {
        return GCPAuthType.valueOf(properties.getOrDefault("authType", GCPAuthType.SERVICE_ACCOUNT.name()));
    }

    @Nullable
    public String getProjectId() {
        return properties.get("projectId");
    }

    @Nullable
    public String getToken() {
        return token;
    }

    @Nullable
    public String getServiceAccountConfigPath() {
        return properties.get("serviceAccountConfigPath");
    }

    @Nullable
    public String getServiceAccountConfig() {
        return properties.get("serviceAccountConfig");
    }

    public boolean isSsoOverCli() {
        return Boolean.parseBoolean(properties.get("ssoOverCli"));
    }
}
