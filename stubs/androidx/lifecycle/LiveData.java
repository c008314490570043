// Stand-in for AndroidX LiveData: holds a value and hands it to observers whose owner is started.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, Binding> bindings = new LinkedHashMap<>();
    private T value;
    private int version;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        Lifecycle lifecycle = owner.getLifecycle();
        // A second observe with the same observer is ignored here even for another owner, where
        // AndroidX throws for a different owner.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED || bindings.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(lifecycle, observer);
        bindings.put(observer, binding);
        lifecycle.addObserver(binding);
    }

    public T getValue() {
        return value;
    }

    /**
     * No main-thread check in this stub, unlike AndroidX, which throws off the main thread.
     */
    protected void setValue(T value) {
        this.value = value;
        version++;
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.deliver();
        }
    }

    private class Binding implements LifecycleEventObserver {
        private final Lifecycle lifecycle;
        private final Observer<? super T> observer;
        private int seenVersion;

        Binding(Lifecycle lifecycle, Observer<? super T> observer) {
            this.lifecycle = lifecycle;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                bindings.remove(observer);
                lifecycle.removeObserver(this);
            } else {
                deliver();
            }
        }

        void deliver() {
            if (version > seenVersion && lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                seenVersion = version;
                observer.onChanged(value);
            }
        }
    }
}
