// Stand-in for the platform's TaskTracer: the trace of the task run by this thread; spans opened on it are logged.
package kd.wtc.wtbs.business.task.trace;

public class TaskTracer implements AutoCloseable {
    private static final ThreadLocal<TaskTracer> CURRENT = new ThreadLocal<>();

    private final TaskDesc taskDesc;

    private TaskTracer(TaskDesc taskDesc) {
        this.taskDesc = taskDesc;
    }

    public static TaskTracer makeTracer(TaskDesc taskDesc) {
        TaskTracer tracer = new TaskTracer(taskDesc);
        CURRENT.set(tracer);
        return tracer;
    }

    public static Span newRootSpan() {
        return newSpan("root");
    }

    public static Span newSpan(String name) {
        TaskTracer tracer = CURRENT.get();
        return new Span(name, tracer == null ? "no task" : tracer.taskDesc.toString());
    }

    @Override
    public void close() {
        CURRENT.remove();
    }
}
