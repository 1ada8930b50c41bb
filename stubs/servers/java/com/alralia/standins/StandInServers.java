// Stand-in entry point: starts every stand-in server once per JVM on free loopback ports and points
// the app at them through system properties:
//   alralia.api.url            http://127.0.0.1:<api>/        (NetworkApi, with Retrofit's trailing slash)
//   alralia.analytics.url      http://127.0.0.1:<analytics>   (services/analytics/internal)
//   alralia.analytics.v2.url   http://127.0.0.1:<analytics>   (services/analytics/internal_v2)
//   http.proxyHost / http.proxyPort = 127.0.0.1 / <dispatcher> (plain-http speech servers at 203.0.113.x)
//   http.nonProxyHosts         localhost|127.*|[::1]          (loopback is never proxied)
// Tests call StandInServers.start(); the start command runs main, which prints the properties as
// -D options and keeps the servers up.
package com.alralia.standins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServers {
    private static Map<String, String> properties;

    private StandInServers() {
    }

    /** Starts the servers on the first call and (re)applies the properties; returns them. */
    public static synchronized Map<String, String> start() {
        if (properties == null) {
            try {
                int api = ApiServer.start();
                int analytics = AnalyticsServer.start();
                ProxyDispatcher dispatcher = new ProxyDispatcher(SpeechServers.start());
                Map<String, String> p = new LinkedHashMap<>();
                p.put("alralia.api.url", "http://127.0.0.1:" + api + "/");
                p.put("alralia.analytics.url", "http://127.0.0.1:" + analytics);
                p.put("alralia.analytics.v2.url", "http://127.0.0.1:" + analytics);
                p.put("http.proxyHost", "127.0.0.1");
                p.put("http.proxyPort", String.valueOf(dispatcher.port()));
                p.put("http.nonProxyHosts", "localhost|127.*|[::1]");
                properties = p;
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in servers could not start", e);
            }
        }
        properties.forEach(System::setProperty);
        return properties;
    }

    public static void main(String[] args) throws InterruptedException {
        Map<String, String> p = start();
        StringBuilder options = new StringBuilder();
        p.forEach((k, v) -> options.append(" -D").append(k).append('=').append(v));
        System.out.println("Stand-in servers running. JVM options for the app:" + options);
        System.out.flush();
        Thread.currentThread().join();
    }
}
