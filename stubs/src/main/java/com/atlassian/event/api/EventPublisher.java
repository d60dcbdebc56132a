// Stand-in for Jira: calls each registered listener's @EventListener methods that take the event;
// a listener's exception is logged, not rethrown.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A concrete class here, unlike Atlassian's EventPublisher, which is an interface whose
 * implementation Jira supplies.
 */
public class EventPublisher {
    private static final Logger log = Logger.getLogger(EventPublisher.class.getName());

    private final Set<Object> listeners = new LinkedHashSet<Object>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Object listener : new ArrayList<Object>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        log.log(Level.SEVERE, "Listener " + method + " failed", e.getCause() == null ? e : e.getCause());
                    }
                }
            }
        }
    }
}
