/*
 * Builds a fixed user-agent header provider for Google Cloud clients from the running product's
 * name and version.
 */
package com.renritor.cloud.gcp.storage;

import com.google.api.gax.rpc.FixedHeaderProvider;
import com.google.api.gax.rpc.HeaderProvider;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class GCPServiceUtils {
    private GCPServiceUtils() {
    }

    @NotNull
    public static HeaderProvider createHeaderProvider() {
        // Spaces in the product name become underscores, so "My App" at version 1.0 yields
        // "My_App/1.0" followed by the fixed parenthesized suffix.
        return FixedHeaderProvider.create(
            "user-agent",
            "%s/%s (GPN:Partner_DBeaver;)".formatted(
                GeneralUtils.getProductName().replace(' ', '_'),
                GeneralUtils.getProductVersion()
            )
        );
    }
}
