// Stand-in for the STOMP library's StompMessage (ua.naiksoftware, not served by Maven): a message
// arriving on a topic. The project reads nothing from it, so it carries nothing here.
package ua.naiksoftware.stomp.dto;

public class StompMessage {
}
