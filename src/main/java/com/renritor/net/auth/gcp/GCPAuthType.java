package com.renritor.net.auth.gcp;

public enum GCPAuthType {
    SERVICE_ACCOUNT,
    SESSION_CREDENTIALS,
    SSO_OVER_CLI
}
