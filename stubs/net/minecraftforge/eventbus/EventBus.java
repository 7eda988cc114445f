// Stand-in for the host: Forge's event bus (priorities, cancel, subclass delivery). Written from the mod's callers.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> call, long order) { }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private long nextOrder;

    public EventBus(String name) { this.name = name; }

    @Override
    public synchronized void register(Object target) {
        final boolean statics = target instanceof Class<?>;
        final Class<?> start = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = start; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                // A method whose static-ness does not match the target is skipped without notice,
                // whereas Forge's bus throws IllegalArgumentException for it.
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
                }
                m.setAccessible(true);
                final Object receiver = statics ? null : target;
                add(target, m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), event -> invoke(m, receiver, event));
                found++;
            }
        }
        // A target with no matching methods gets only a log line here, whereas Forge's bus throws
        // IllegalArgumentException when register finds no @SubscribeEvent methods.
        if (found == 0) {
            System.err.println("[" + name + "] " + start.getName() + " has no " + (statics ? "static" : "instance")
                + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                                           Consumer<T> consumer) {
        add(consumer, eventType, priority, receiveCanceled, event -> ((Consumer<Event>) consumer).accept(event));
    }

    private void add(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
        listeners.add(new Listener(owner, type, priority, receiveCanceled, call, nextOrder++));
        listeners.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
    }

    @Override
    public boolean post(Event event) {
        final List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }
}
