package nl.evvora.actiecode.task;

/**
 * Receives the outcome of a data task: the event on success, the exception on failure. Both may
 * arrive on the task's own thread.
 */
public interface DataConsumer {

    public void handleEvent(DataEvent event);

    public void handleError(int eventType, Exception ex);
}
