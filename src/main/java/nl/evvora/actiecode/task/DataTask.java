package nl.evvora.actiecode.task;

import nl.evvora.actiecode.data.ConsumerManager;
import nl.evvora.actiecode.data.DataManager;

/**
 * Runs one operation on its own thread and reports the result or the failure to its manager. The
 * result is delivered even after an interrupt, because DataManager.cancel interrupts every running
 * task, not only those of the consumer that asked for it.
 */
public class DataTask extends Thread {

    private final DataManager manager;
    private final ConsumerManager consumer;
    private final DataOperation operation;

    public DataTask(DataManager manager, ConsumerManager consumer, DataOperation operation) {
        this.manager = manager;
        this.consumer = consumer;
        this.operation = operation;
    }

    @Override
    public void run() {
        try {
            Object result;
            try {
                result = operation.launch();
            } catch (Exception e) {
                consumer.handleError(operation.getEventType(), e);
                return;
            }
            consumer.handleEvent(new DataEvent(operation.getEventType(), result));
        } catch (RuntimeException e) {
            // A handler that fails, for example on a fragment that is no longer attached, must
            // not take the task thread down before the manager hears it is complete.
            e.printStackTrace();
        } finally {
            manager.complete(this);
        }
    }
}
