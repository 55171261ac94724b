package nl.evvora.actiecode.task;

/**
 * The result of one data operation: its event type and what launch() returned (the response text
 * for a request, true for a database read).
 */
public class DataEvent {

    private final int type;
    private final Object data;

    public DataEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
