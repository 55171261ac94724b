package nl.evvora.actiecode.task;

import java.io.IOException;

/**
 * One unit of background work, run by a DataTask.
 */
public interface DataOperation {

    public Object launch() throws IOException;

    public int getEventType();
}
