/*
 * Calls every added listener synchronously, in the order added, and a listener added twice is
 * called twice. The copy-on-write list lets listeners be added during a dispatch; those reach only
 * later events.
 */
package com.meltavio.meltavioWiFi.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {

	private static EventDispatcher instance;
	private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

	public static synchronized EventDispatcher getInstance() {
		if (instance == null)
			instance = new EventDispatcher();
		return instance;
	}

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public void dispatchEvent(Event event, int type) {
		for (EventListener listener : listeners)
			listener.onEvent(event, type);
	}
}
