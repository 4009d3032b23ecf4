// Stand-in for Google Maps' BitmapDescriptorFactory (the maps service is not available here): one descriptor per resource.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.Map;

public final class BitmapDescriptorFactory {
    private static final Map<Integer, BitmapDescriptor> BY_RESOURCE = new HashMap<Integer, BitmapDescriptor>();

    private BitmapDescriptorFactory() {
    }

    public static synchronized BitmapDescriptor fromResource(int resourceId) {
        BitmapDescriptor descriptor = BY_RESOURCE.get(resourceId);
        if (descriptor == null) {
            descriptor = new BitmapDescriptor();
            BY_RESOURCE.put(resourceId, descriptor);
        }
        return descriptor;
    }
}
