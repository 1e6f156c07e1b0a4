/*
 * Holds the application context and debug flag set by init and hands out IClient instances by
 * ClientType. Most types are created lazily and cached in a map keyed by class simple name;
 * CLIENT_OTHER gets a new instance on each call. clear resets the service classes and empties the
 * cache.
 */
package com.snail.http.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.snail.http.api.server.BBSService;
import com.snail.http.api.server.EmailService;
import com.snail.http.api.server.JJService;
import com.snail.http.api.server.MgrService;
import com.snail.http.api.server.OAJJService;
import com.snail.http.api.server.OAService;
import com.snail.http.api.server.OrgService;
import com.snail.http.api.server.OtherService;
import com.snail.http.api.server.SSOService;

import java.util.HashMap;
import java.util.Map;

public class ClientFactory {
    /**
     * The application context is stored rather than the one passed in, so cached clients do not
     * keep an Activity alive.
     */
    private static Context appContext;
    private static boolean isDebug;
    private static Map<String, IClient> clientMap = new HashMap<>();

    /**
     * Must run before getClient; otherwise clients are built with a null context and isDebug
     * false. Clients already cached keep the values they were built with.
     */
    public static void init(@NonNull Context context, boolean isDebug) {
        appContext = context.getApplicationContext();
        ClientFactory.isDebug = isDebug;
    }

    /**
     * After this, each getClient call builds a fresh client with the current context and debug
     * flag.
     */
    public static void clear() {
        BBSService.clear();
        JJService.clear();
        MgrService.clear();
        OAJJService.clear();
        OAService.clear();
        OrgService.clear();
        OtherService.clear();
        SSOService.clear();
        EmailService.clear();
        clientMap.clear();
    }

    /**
     * The first call for a type creates and stores its client; later calls return that same object
     * until clear runs.
     */
    public static IClient getClient(ClientType type) {
        switch (type) {
            case CLIENT_SSO:
                if (!clientMap.containsKey(SSOClient.class.getSimpleName() ))
                    clientMap.put(SSOClient.class.getSimpleName(), new SSOClient(appContext, isDebug));
                return clientMap.get(SSOClient.class.getSimpleName());
            case CLIENT_JJ:
                if (!clientMap.containsKey(JJClient.class.getSimpleName() ))
                    clientMap.put(JJClient.class.getSimpleName(), new JJClient(appContext, isDebug));
                return clientMap.get(JJClient.class.getSimpleName());
            // JJShortTimeoutClient has its own cache entry even though it shares the base URL with JJClient.
            case CLIENT_JJ1:
                if (!clientMap.containsKey(JJShortTimeoutClient.class.getSimpleName() ))
                    clientMap.put(JJShortTimeoutClient.class.getSimpleName(), new JJShortTimeoutClient(appContext, isDebug));
                return clientMap.get(JJShortTimeoutClient.class.getSimpleName());
            case CLIENT_ORG:
                if (!clientMap.containsKey(OrgClient.class.getSimpleName() ))
                    clientMap.put(OrgClient.class.getSimpleName(), new OrgClient(appContext, isDebug));
                return clientMap.get(OrgClient.class.getSimpleName());
            case CLIENT_MGR:
                if (!clientMap.containsKey(MgrClient.class.getSimpleName() ))
                    clientMap.put(MgrClient.class.getSimpleName(), new MgrClient(appContext, isDebug));
                return clientMap.get(MgrClient.class.getSimpleName());
            case CLIENT_OA:
                if (!clientMap.containsKey(OAJJClient.class.getSimpleName() ))
                    clientMap.put(OAJJClient.class.getSimpleName(), new OAJJClient(appContext, isDebug));
                return clientMap.get(OAJJClient.class.getSimpleName());
            case CLIENT_OTHER:
                // Not cached, because each caller sets its own base URL on the returned
                // OtherClient.
                return new OtherClient(appContext, isDebug);
            default:
                // Every constant has a case, so this runs only if a constant is added without one;
                // a null type fails at the switch before reaching here.
                throw new NullPointerException("ClientType is error");
        }
    }
}
