// Stand-in for the LiteAV SDK's HttpDnsUtil (not served by Maven; the SDK is native only): opens an HTTPS
// connection to the URL with the given Host header; names are resolved by the system resolver.
package com.tencent.liteav.base.util;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpDnsUtil {
    public static HttpsURLConnection createConnectionUseCustomHttpDNS(String url, String host) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Host", host);
        return connection;
    }
}
