package nl.evvora.actiecode.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.task.DataConsumer;
import nl.evvora.actiecode.task.DataEvent;

import org.junit.Test;

/**
 * The managers hand each result only to the consumers of its event type, and forget a consumer
 * that is removed.
 */
public class ConsumerManagerTest {

    private final ConsumerManager manager = new ConsumerManager() {
    };

    /** Notes what it receives; removes itself from the manager on its first event if asked. */
    private class Consumer implements DataConsumer {
        final List<String> got = new ArrayList<String>();
        boolean leaveOnEvent;

        @Override
        public void handleEvent(DataEvent event) {
            got.add("event " + event.getType() + " " + event.getData());
            if (leaveOnEvent) {
                manager.removeConsumer(this);
            }
        }

        @Override
        public void handleError(int eventType, Exception ex) {
            got.add("error " + eventType);
        }
    }

    @Test
    public void resultsAndErrorsReachOnlyTheConsumersOfTheirType() {
        Consumer coupons = new Consumer();
        Consumer slides = new Consumer();
        manager.addConsumer(coupons, 9);
        manager.addConsumer(coupons, 9);
        manager.addConsumer(slides, 11);

        manager.handleEvent(new DataEvent(9, "list"));
        manager.handleError(11, new Exception());
        manager.handleEvent(new DataEvent(12, "other"));

        assertEquals(asList("event 9 list"), coupons.got);
        assertEquals(asList("error 11"), slides.got);
    }

    @Test
    public void removedConsumersGetNothingMore() {
        Consumer both = new Consumer();
        Consumer leaving = new Consumer();
        leaving.leaveOnEvent = true;
        manager.addConsumer(leaving, 9);
        manager.addConsumer(both, 9);
        manager.addConsumer(both, 11);

        // The consumer that leaves while handling does not stop the others getting the event.
        manager.handleEvent(new DataEvent(9, "a"));
        manager.handleEvent(new DataEvent(9, "b"));
        manager.removeConsumer(both, 9);
        manager.handleEvent(new DataEvent(9, "c"));
        manager.handleEvent(new DataEvent(11, "d"));
        manager.removeConsumer(both);
        manager.handleEvent(new DataEvent(11, "e"));

        assertEquals(asList("event 9 a"), leaving.got);
        assertEquals(asList("event 9 a", "event 9 b", "event 11 d"), both.got);
    }
}
