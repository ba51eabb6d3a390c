// Stand-in for the platform's trace Span: a timed step of a task whose notes and duration are logged when it closes.
package kd.wtc.wtbs.business.task.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Span implements AutoCloseable {
    private static final Log LOG = LogFactory.getLog(Span.class);

    private final String name;
    private final String trace;
    private final long start = System.currentTimeMillis();
    private final Map<String, Object> notes = new LinkedHashMap<>();

    Span(String name, String trace) {
        this.name = name;
        this.trace = trace;
    }

    public void info(String key, Object value) {
        notes.put(key, value);
    }

    @Override
    public void close() {
        LOG.info("span {} of {} took {} ms {}", name, trace, System.currentTimeMillis() - start, notes);
    }
}
