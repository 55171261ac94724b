package nl.evvora.actiecode.data;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;

/**
 * This abstract class is a base for all managers. It implements the observer pattern for data dispatching.
 *
 */
public abstract class ConsumerManager implements DataConsumer {

	// HashMap with a collection of data consumers, mapped with the
	// corresponding event type.
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<DataConsumer>> consumers = new HashMap<>();

	protected ConsumerManager() {
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Singleton");
	}

    /**
     * A task reports back to its manager, which passes the event on to its own registered
     * consumers.
     */
    @Override
    public void handleEvent(DataEvent event) {
       dispatch(event);
    }
	
	/**
	 * Cancel all running data tasks and remove all registered consumers.
	 */
	public synchronized void invalidate() {
		// Cancels every task in the shared DataManager, including tasks started by other managers.
		DataManager.getInstance().cancel();
		consumers.clear();
	}
	
	public void cancel()
	{
		DataManager.getInstance().cancel();
	}

	/**
	 * Remove the data consumer from all event type collections.
	 * @param listener The consumer to remove.
	 */
	public final synchronized void removeConsumer(final DataConsumer listener) {

        // Also cancels all running tasks in the shared DataManager, not only the tasks of this
        // manager.
        DataManager.getInstance().cancel();

		List<DataConsumer> list;

		for (Iterator<Integer> i = consumers.keySet().iterator(); i.hasNext();) {
			list = consumers.get(i.next());
			if (list.contains(listener)) {
				list.remove(listener);
			}
		}
	}

	/**
	 * Remove the data consumer from a specific event type collection.
	 * @param listener The consumer to remove.
	 * @param eventType The event type the consumer is associated with.
	 */
	public final synchronized void removeConsumer(final DataConsumer listener, final int eventType) {

        DataManager.getInstance().cancel();

		List<DataConsumer> list = consumers.get(eventType);
		if ((list != null) && (list.contains(listener))) {
			list.remove(listener);
		}
	}
	
    /**
     * Same as removeConsumer, but running data tasks are left alone.
     */
    public final synchronized void removeUIConsumer(final DataConsumer listener) {

		List<DataConsumer> list;

		for (Iterator<Integer> i = consumers.keySet().iterator(); i.hasNext();) {
			list = consumers.get(i.next());
			if (list.contains(listener)) {
				list.remove(listener);
			}
		}
	}

	/**
	 * Add the data consumer to a specific event type collection. Keeps the
	 * consumer from adding twice. A consumer can be registered for multiple type
	 * of events.
	 * 
	 * @param listener  The consumer to add.
	 * @param eventType The event type the consumer is associated with.
	 */
	public final synchronized void addConsumer(final DataConsumer listener, final int eventType) {


		List<DataConsumer> list;
		if (consumers.containsKey(eventType)) {
			list = consumers.get(eventType);
		} else {
			list = new ArrayList<>();
			consumers.put(eventType, list);
		}

		// A second registration for the same event type is ignored. The same consumer may still be
		// registered under other types.
		if (!list.contains(listener)) {
			list.add(listener);
		}

	}

	/**
	 * Dispatch a {@link DataEvent} to all consumers that has been registered for
	 * that particular event type.
	 * 
	 * @param event The event to be dispatched.
	 */
	protected final synchronized void dispatch(final DataEvent event) {

		continueDispatch(event);
	}

	public synchronized void continueDispatch(final DataEvent event) {

		DataConsumer dataConsumer;
		// Consumers are copied first, so a handler may add or remove consumers on this thread
		// without breaking the loop.
		List<DataConsumer> list = new ArrayList<DataConsumer>();
		int type = event.getType();

		// Events whose type has no registered consumers are dropped silently.
		if (consumers.containsKey(type)) {
			list.addAll(consumers.get(type));

			for (Iterator<DataConsumer> i = list.iterator(); i.hasNext();) {
				dataConsumer = i.next();
				// Handlers run while this manager's lock is held, so a slow handler blocks
				// registration and other dispatches.
				dataConsumer.handleEvent(event);
			}
		}
	}

	/**
	 * Dispatch an error {@link DataEvent} to all consumers that has been
	 * registered for that particular event type.
	 * 
	 * @param type  The type of event that caused the error.
	 * @param ex The exception that caused an error.
	 */
	protected final synchronized void dispatchError(final int type, final Exception ex) {
		continueDispatchError(type, ex);

	}

	public synchronized void continueDispatchError(final int type, final Exception ex) {
		
		DataConsumer consumer;
		List<DataConsumer> list = new ArrayList<DataConsumer>();

		if (consumers.containsKey(type)) {

			list.addAll(consumers.get(type));

			for (Iterator<DataConsumer> i = list.iterator(); i.hasNext();) {
				consumer = i.next();
				consumer.handleError(type, ex);
			}
		}
	}

    /**
     * Task errors are passed on only to the consumers registered for the same event type.
     */
    @Override
    public void handleError(int eventType, Exception ex) {
        dispatchError(eventType, ex);
    }

}
