// Stand-in for AndroidX ActivityResultCallback: receives the parsed result.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
