// Stand-in for the STOMP library's StompClient (ua.naiksoftware, not served by Maven). Only
// called from code that nothing runs; the called members only. It opens no socket: connect keeps
// the headers and heartbeat and marks the client connected, reporting its own state changes on
// lifecycle(); each topic is a stream kept per destination, on which nothing arrives.
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final Stomp.ConnectionProvider provider;
    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final Map<String, FlowableProcessor<StompMessage>> topics = new HashMap<>();
    private List<StompHeader> headers = new ArrayList<>();
    private int clientHeartbeat;
    private boolean connected;

    StompClient(Stomp.ConnectionProvider provider, String uri) {
        this.provider = provider;
        this.uri = uri;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public void connect(List<StompHeader> headers) {
        synchronized (this) {
            this.headers = new ArrayList<>(headers);
            connected = true;
        }
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
    }

    public void reconnect() {
        synchronized (this) {
            connected = false;
        }
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
        connect(headers);
    }

    public synchronized Flowable<StompMessage> topic(String destination) {
        FlowableProcessor<StompMessage> topic = topics.get(destination);
        if (topic == null) {
            topic = PublishProcessor.<StompMessage>create().toSerialized();
            topics.put(destination, topic);
        }
        return topic;
    }
}
