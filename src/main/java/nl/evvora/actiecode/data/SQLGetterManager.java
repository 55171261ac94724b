/*
 * Runs one given DataOperation as a DataManager task, with this manager as the consumer that
 * dispatches the results.
 */
package nl.evvora.actiecode.data;

import nl.evvora.actiecode.task.DataOperation;

public class SQLGetterManager extends ConsumerManager {

    DataOperation operation;

    public SQLGetterManager(DataOperation op)
    {
        operation = op;
    }

    public void loadData() {
        DataManager.getInstance().addTask(this, operation);
    }

    public int getEventType() {
        return 0;
    }

}
