// Stand-in for the platform's MessagePublisher: hands each published message to the queue kept by MQFactory.
package kd.bos.mq;

import java.util.List;

public class MessagePublisher {

    private final List<Object> queue;

    MessagePublisher(List<Object> queue) {
        this.queue = queue;
    }

    public void publish(Object message) {
        queue.add(message);
    }

    public void close() {
    }
}
