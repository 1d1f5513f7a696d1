package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class InputAccumulator {
    private final ConcurrentLinkedQueue<InputEvent> events = new ConcurrentLinkedQueue<>();
    private final AtomicLong mouseDeltaX = new AtomicLong(0);
    private final AtomicLong mouseDeltaY = new AtomicLong(0);
    private final AtomicLong scrollDeltaX = new AtomicLong(0);
    private final AtomicLong scrollDeltaY = new AtomicLong(0);

    // routes high-frequency movement/scroll events through atomic accumulators,
    // leaving discrete events in the queue
    public void submit(InputEvent evt) {
        switch (evt.type) {
            case MOUSE_MOVE -> {
                mouseDeltaX.addAndGet(evt.deltaX);
                mouseDeltaY.addAndGet(evt.deltaY);
            }
            case MOUSE_SCROLL -> {
                scrollDeltaX.addAndGet(evt.deltaX);
                scrollDeltaY.addAndGet(evt.deltaY);
            }
            default -> events.add(evt);
        }
    }

    // atomically read-and-reset the accumulated mouse delta
    public double takeMouseDeltaX() {
        return mouseDeltaX.getAndSet(0);
    }

    public double takeMouseDeltaY() {
        return mouseDeltaY.getAndSet(0);
    }

    // atomically read-and-reset the accumulated scroll delta
    public double takeScrollDeltaX() {
        return scrollDeltaX.getAndSet(0);
    }

    public double takeScrollDeltaY() {
        return scrollDeltaY.getAndSet(0);
    }

    // pull the next buffered discrete (non-movement) event, or null if empty
    public InputEvent pollEvent() {
        return events.poll();
    }

    // true if any discrete event or non-zero accumulator is waiting to be flushed
    public boolean hasPending() {
        return !events.isEmpty() || mouseDeltaX.get() != 0 || mouseDeltaY.get() != 0
                || scrollDeltaX.get() != 0 || scrollDeltaY.get() != 0;
    }
}
