package com.renritor.cloud.gcp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GCPCloudProvider {
    private final List<GCPCloud> clouds = new CopyOnWriteArrayList<>();

    public void addCloud(GCPCloud cloud) {
        clouds.add(cloud);
    }

    public List<GCPCloud> getAvailableClouds() {
        return List.copyOf(clouds);
    }
}
