// Stand-in for the STOMP library's LifecycleEvent (ua.naiksoftware, not served by Maven): a
// change of the client's connection state.
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {
    public enum Type {
        OPENED,
        CLOSED,
        ERROR
    }

    private final Type type;

    public LifecycleEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
