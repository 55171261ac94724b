/*
 * Keeps the list of running DataTask threads. addTask wraps an operation in a task and starts it
 * at once. complete removes a finished task, and cancel interrupts and drops every listed task.
 * getDataFromUrl and postDataToUrl build operations that call HttpClient with the consumer's URL
 * and report the consumer's event type.
 */
package nl.evvora.actiecode.data;

import java.io.IOException;
import java.util.ArrayList;

import nl.evvora.actiecode.http.HttpClient;
import nl.evvora.actiecode.task.DataOperation;
import nl.evvora.actiecode.task.DataTask;

public final class DataManager {

	public static final String TAG = DataManager.class.getName();

	private static DataManager instance;

	private ArrayList<DataTask> tasks; // list of data tasks

	private DataManager() {
		tasks = new ArrayList<>();
	}

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}

		return instance;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Singleton");
	}

	/**
	 * A null operation is ignored. The task receives this manager and the consumer, and it is
	 * listed before it starts.
	 */
	public synchronized void addTask(final ConsumerManager consumer, final DataOperation operation) {

		if (operation != null) {
			DataTask task = new DataTask(this, consumer, operation);
			tasks.add(task);
			task.start();
		}
	}

	public synchronized void cancel() {
		// The size is taken once, and each pass removes index 0, so the loop empties the list.
		// interrupt only asks each thread to stop.
		int i = tasks.size();
		DataTask task;
		while (i > 0) {
			task = tasks.remove(0);
			task.interrupt();
			i--;
		}
	}

	public synchronized boolean complete(DataTask task) {
		// Returns false when the task is no longer listed, for example after cancel has removed
		// it.
		return tasks.remove(task);
	}

	public void getDataFromUrl(CommonDataManager consumer) {
		// The URL is resolved now, on the calling thread, not when the task runs.
		final String url = consumer.getDataURL();

		DataOperation operation = new DataOperation() {
			@Override
			public Object launch() throws IOException {
				return HttpClient.getInstance().get(url);
			}
			@Override
			public int getEventType() {
				return consumer.getEventType();
			}
		};

		addTask(consumer, operation);
	}
	
	public void postDataToUrl(CommonDataManager consumer) {
		final String url = consumer.getDataURL();
		
		DataOperation operation = new DataOperation() {
			@Override
			public Object launch() throws IOException {
				// The parameters are read when launch runs, not when the operation is built.
				return HttpClient.getInstance().post(url, consumer.getParams());
			}
			@Override
			public int getEventType() {
				return consumer.getEventType();
			}
		};

		addTask(consumer, operation);
	}

}
