// Stand-in for the STOMP library's StompHeader (ua.naiksoftware, not served by Maven): one frame
// header, a key and its value.
package ua.naiksoftware.stomp.dto;

public class StompHeader {
    private final String key;
    private final String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
