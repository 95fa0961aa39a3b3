package com.renritor.cloud.model;

public class CPCloudProviderDescriptor<P> {
    private final P instance;

    public CPCloudProviderDescriptor(P instance) {
        this.instance = instance;
    }

    public P getInstance() {
        return instance;
    }
}
