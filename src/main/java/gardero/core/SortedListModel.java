package gardero.core;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model that keeps its items in their natural order. It is filled from transfer threads as
 * well as from the Swing thread, so every change is made on the Swing thread, and the caller waits
 * for it, so the list is complete when add or clear returns.
 */
public class SortedListModel extends AbstractListModel {

    private final List<Object> items = new ArrayList<>();

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getElementAt(int index) {
        return items.get(index);
    }

    public void add(Object item) {
        onSwingThread(() -> {
            int index = Collections.binarySearch(items, item, (a, b) -> ((Comparable) a).compareTo(b));
            if (index < 0) {
                index = -index - 1;
            }
            items.add(index, item);
            fireIntervalAdded(this, index, index);
        });
    }

    public void clear() {
        onSwingThread(() -> {
            int size = items.size();
            if (size > 0) {
                items.clear();
                fireIntervalRemoved(this, 0, size - 1);
            }
        });
    }

    private static void onSwingThread(Runnable change) {
        if (EventQueue.isDispatchThread()) {
            change.run();
        } else {
            try {
                EventQueue.invokeAndWait(change);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                throw new IllegalStateException(ex.getCause());
            }
        }
    }
}
