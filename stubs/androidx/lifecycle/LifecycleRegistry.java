// Stand-in for AndroidX LifecycleRegistry: a Lifecycle moved by its owner's callbacks.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    /**
     * Holds the owner strongly in this stub, where AndroidX keeps only a weak reference to it.
     */
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, Entry> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        Entry entry = new Entry(Lifecycling.lifecycleEventObserver(observer),
                state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        sync(observer, entry);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    /**
     * No main-thread check in this stub, unlike AndroidX, which throws when this is called off the
     * main thread.
     */
    public void handleLifecycleEvent(Event event) {
        State target = event.getTargetState();
        boolean down = target.compareTo(state) < 0;
        state = target;
        List<LifecycleObserver> keys = new ArrayList<>(observers.keySet());
        if (down) {
            Collections.reverse(keys);
        }
        for (LifecycleObserver key : keys) {
            Entry entry = observers.get(key);
            if (entry != null) {
                sync(key, entry);
            }
        }
    }

    private void sync(LifecycleObserver key, Entry entry) {
        while (observers.get(key) == entry && entry.state != state) {
            boolean up = entry.state.compareTo(state) < 0;
            Event event = up ? Event.upFrom(entry.state) : Event.downFrom(entry.state);
            if (event == null) {
                return;
            }
            entry.state = event.getTargetState();
            entry.observer.onStateChanged(owner, event);
        }
    }

    private static class Entry {
        final LifecycleEventObserver observer;
        State state;

        Entry(LifecycleEventObserver observer, State state) {
            this.observer = observer;
            this.state = state;
        }
    }
}
