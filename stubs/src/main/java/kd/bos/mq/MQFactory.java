// Stand-in for the platform's MQFactory: keeps the messages published on each queue in this process, readable by queue name.
package kd.bos.mq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, List<Object>> queues = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    /**
     * The region is ignored and messages only stay in this process, unlike the platform, which
     * sends them to its message queue for consumers.
     */
    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(getMessages(queue));
    }

    public List<Object> getMessages(String queue) {
        return queues.computeIfAbsent(queue, k -> new CopyOnWriteArrayList<>());
    }
}
