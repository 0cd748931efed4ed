/*
 * Holds event listeners in a copy-on-write list, so each iteration sees a snapshot and adding or
 * removing during it throws no ConcurrentModificationException.
 */
package app.drone;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners registered in an EventHolder.
 */
public final class ListenerList implements Serializable, Iterable<EventListener> {
	public final List<EventListener> items = new CopyOnWriteArrayList<EventListener>();

	@Override
	public Iterator<EventListener> iterator() {
		return items.iterator();
	}
}
