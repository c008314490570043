// Stand-in for AndroidX FragmentManager: wraps the activity's framework FragmentManager.
package androidx.fragment.app;

/**
 * Unlike AndroidX, offers only beginTransaction, findFragmentById and popBackStack.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return Fragment.ofHost(manager.findFragmentById(id));
    }

    public void popBackStack() {
        manager.popBackStack();
    }
}
