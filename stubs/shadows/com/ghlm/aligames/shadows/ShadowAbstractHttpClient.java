/*
 * Stand-in for Android's own copy of the Apache HttpClient, whose DefaultHttpClient routes requests
 * through the VM-wide proxy (ProxySelector.getDefault(), i.e. http.proxyHost/http.proxyPort); the
 * Maven Central HttpClient ignores those settings. Only the route planner is replaced.
 */
package com.ghlm.aligames.shadows;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@SuppressWarnings("deprecation")
@Implements(AbstractHttpClient.class)
public class ShadowAbstractHttpClient {
    @RealObject
    private AbstractHttpClient realClient;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(realClient.getConnectionManager().getSchemeRegistry(), null);
    }
}
