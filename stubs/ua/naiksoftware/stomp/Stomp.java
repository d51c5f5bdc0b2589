// Stand-in for the STOMP library's Stomp factory (ua.naiksoftware, not served by Maven): makes a
// StompClient for a server URL. Only called from code that nothing runs; the called members only.
package ua.naiksoftware.stomp;

public class Stomp {
    public enum ConnectionProvider {
        OKHTTP
    }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(provider, uri);
    }
}
