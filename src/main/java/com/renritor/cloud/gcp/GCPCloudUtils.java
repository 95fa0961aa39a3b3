package com.renritor.cloud.gcp;

import com.renritor.cloud.model.CPCloudProviderDescriptor;

public class GCPCloudUtils {
    private static final CPCloudProviderDescriptor<GCPCloudProvider> GCP_PROVIDER = new CPCloudProviderDescriptor<>(new GCPCloudProvider());

    private GCPCloudUtils() {
    }

    public static CPCloudProviderDescriptor<GCPCloudProvider> getGcpCloudProvider() {
        return GCP_PROVIDER;
    }
}
