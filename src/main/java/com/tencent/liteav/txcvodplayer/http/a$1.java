/*
 * Fetches play info for the file described by protocol.b and hands the response text and headers
 * to callback.a(String, Map). Each pass of run calls openConnection, which builds a getplayinfo/v4
 * URL and opens it through the custom HTTP DNS unless an SSL peer failure has switched that off. A
 * failed pass is logged, and the loop repeats only while protocol.a() returns true; otherwise
 * callback.a() is called with no arguments. When the static c.g is empty, the host choice rotates
 * through protocol.e using the index protocol.f, which openConnection fills on the first pass and
 * advances on each later one.
 */
package com.tencent.liteav.txcvodplayer.http;

import android.text.TextUtils;

import com.tencent.liteav.base.Log;
import com.tencent.liteav.base.util.HttpDnsUtil;
import com.tencent.liteav.base.util.LiteavLog;
import com.tencent.liteav.txcvodplayer.hlsencoder.TXCHLSEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Fetches play info over HTTP and retries on the next host while protocol.a() allows it.
 */
final class a$1 implements Runnable {
    /**
     * The URL of the current attempt, kept so that the failure logs in run can report it.
     */
    private String requestUrlStr;
    final a client;
    final a.b callback;
    final c protocol;
    /**
     * Cleared after an SSLPeerUnverifiedException so the next attempt uses a plain
     * URL.openConnection, and set back to true after a successful read.
     */
    private boolean useCustomHttpDns;

    a$1(a client, a.b callback, c protocol) {
        this.client = client;
        this.callback = callback;
        this.protocol = protocol;
        useCustomHttpDns = true;
    }

    @Override
    public final void run() {
        BufferedReader bufferedReader = null;
        boolean needRetry = true;
        while (needRetry) {
            try {
                URLConnection connection = openConnection();
                if (connection == null) {
                    // Null means no request URL could be built, for example once every host has
                    // been tried; the finally block still runs before run returns.
                    return;
                }
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                if (inputStream == null) {
                    if (callback != null) {
                        callback.a();
                    }
                    return;
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String string;
                while ((string = bufferedReader.readLine()) != null) {
                    stringBuilder.append(string);
                    // readLine strips line terminators, so a newline is appended to keep the
                    // body's line structure.
                    stringBuilder.append("\n");
                }
                useCustomHttpDns = true;
                if (callback != null) {
                    Map map = a.access$5700(connection.getHeaderFields());
                    callback.a(stringBuilder.toString(), map);
                }
                needRetry = false;
            } catch (SSLPeerUnverifiedException e) {
                LiteavLog.w("TXCHttpURLClient", "playcgi get failed SSLPeerUnverifiedException. url: " + requestUrlStr + "error: " + Log.getStackTraceString(e));
                // retry without the custom HTTP DNS
                useCustomHttpDns = false;
            } catch (IOException e) {
                // Other I/O failures leave the DNS setting as it was; needRetry stays true, so the
                // finally block decides whether to go around again.
                LiteavLog.w("TXCHttpURLClient", "playcgi get failed. url: " + requestUrlStr + " error: " + Log.getStackTraceString(e));
            } finally {
                if (bufferedReader != null) {
                    try {
                        // Close errors are ignored so they cannot replace the outcome of the
                        // attempt.
                        bufferedReader.close();
                    } catch (IOException e) {}
                }
                // a failed attempt is retried only if another host is available
                if (needRetry && !protocol.a()) {
                    LiteavLog.w("TXCHttpURLClient", "http retry request failed, no switch host!");
                    if (callback != null) {
                        callback.a();
                    }
                    needRetry = false;
                }
            }
        }
    }

    private URLConnection openConnection() throws IOException {
        // A non-empty c.g pins every attempt to that host and skips the rotation entirely.
        String host = c.g;
        String requestUrl = "";
        buildUrl: {
            if (TextUtils.isEmpty(host)) {
                // On a later pass the index moves to the next host. With 3 hosts, passes use f =
                // 0, 1 and 2; the fourth pass makes f 3, breaks out with an empty URL, and
                // openConnection returns null.
                if (protocol.e != null && protocol.e.size() != 0) {
                    protocol.f++;
                    // every known host has been tried
                    if (protocol.f == protocol.e.size()) {
                        break buildUrl;
                    }
                } else {
                    // On the first pass the list is built in order: hosts from b.c(), then the
                    // extra host, then each c.a_3 entry. Only the c.a_3 entries are checked for
                    // duplicates.
                    protocol.e = new ArrayList<>();
                    List<String> hosts = com.tencent.liteav.txcplayer.common.b.c();
                    if (hosts != null && hosts.size() > 0) {
                        protocol.e.addAll(hosts);
                    }
                    String extraHost = com.tencent.liteav.txcvodplayer.c.a.a().c();
                    if (!TextUtils.isEmpty(extraHost)) {
                        protocol.e.add(extraHost);
                    }
                    for (String defaultHost : c.a_3) {
                        if (!protocol.e.contains(defaultHost)) {
                            protocol.e.add(defaultHost);
                        }
                    }
                    protocol.f = 0;
                }
                host = protocol.e.get(protocol.f);
            }
            String baseUrl = String.format(Locale.ROOT, "%s/%d/%s", "https://" + host + "/getplayinfo/v4",
                    protocol.b.getAppId(), protocol.b.getFileId());
            String query;
            // A query string is built only when a psign is set; otherwise the bare URL is
            // requested.
            if (protocol.b.getPSign() != null) {
                String pSign = protocol.b.getPSign();
                String keyId = "";
                StringBuilder builder = new StringBuilder();
                builder.append("subversion=1&");
                if (!TextUtils.isEmpty(null)) {
                    builder.append("pcfg=null&");
                }
                if (!TextUtils.isEmpty(pSign)) {
                    builder.append("psign=" + pSign + "&");
                }
                // Reuses the values cached for this app id and file id; when there are none, or
                // field a is empty, fresh a and b values come from TXCHLSEncoder.a().
                protocol.d = com.tencent.liteav.txcvodplayer.c.a.a().a(protocol.b.getAppId(), protocol.b.getFileId());
                if (protocol.d == null || TextUtils.isEmpty(protocol.d.a)) {
                    protocol.d = new c.b();
                    protocol.d.a = TXCHLSEncoder.a();
                    protocol.d.b = TXCHLSEncoder.a();
                }
                LiteavLog.i("TXCPlayInfoProtocolV4",
                        "[" + protocol.hashCode() + "], V4 protocol send request fileId : " + protocol.b.getFileId());
                // c and d are derived from a and b only once; values already present are kept.
                if (TextUtils.isEmpty(protocol.d.c)) {
                    protocol.d.c = TXCHLSEncoder.a(protocol.d.a);
                    protocol.d.d = TXCHLSEncoder.a(protocol.d.b);
                }
                // keyId becomes "1" only when both derived values are non-empty; otherwise
                // cipheredOverlayKey, cipheredOverlayIv and keyId are all left out.
                if (!TextUtils.isEmpty(protocol.d.c) && !TextUtils.isEmpty(protocol.d.d)) {
                    keyId = "1";
                }
                if (!TextUtils.isEmpty(keyId)) {
                    builder.append("cipheredOverlayKey=");
                    builder.append(protocol.d.c);
                    builder.append("&");
                    builder.append("cipheredOverlayIv=");
                    builder.append(protocol.d.d);
                    builder.append("&");
                    builder.append("keyId=");
                    builder.append(keyId);
                    builder.append("&");
                }
                if (!TextUtils.isEmpty(null)) {
                    builder.append("context=null&");
                }
                // drop the trailing '&'
                if (builder.length() > 1) {
                    // "subversion=1&" is always appended first, so the length test always passes,
                    // and "subversion=1&psign=x&" becomes "subversion=1&psign=x".
                    builder.deleteCharAt(builder.length() - 1);
                }
                query = builder.toString();
            } else {
                query = null;
            }
            requestUrl = !TextUtils.isEmpty(query) ? baseUrl + "?" + query : baseUrl;
            LiteavLog.i("TXCPlayInfoProtocolV4", "[" + protocol.hashCode() + "], request url: " + requestUrl);
        }
        // If the block was left through break, requestUrl is still empty, and the check below
        // makes the method return null.
        requestUrlStr = requestUrl;
        if (TextUtils.isEmpty(requestUrlStr)) {
            LiteavLog.w("TXCHttpURLClient", "requestUrlStr is empty!");
            return null;
        }
        URL url = new URL(requestUrlStr);
        if (useCustomHttpDns) {
            try {
                // If the custom DNS connection throws, the error is logged and the code falls
                // through to a plain connection on the same URL.
                return HttpDnsUtil.createConnectionUseCustomHttpDNS(requestUrlStr, url.getHost());
            } catch (Exception e) {
                LiteavLog.w("TXCHttpURLClient", "createConnectionUseCustomHttpDNS failed. error: " + Log.getStackTraceString(e));
            }
        }
        return url.openConnection();
    }
}
