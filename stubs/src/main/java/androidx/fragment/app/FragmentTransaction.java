// Stand-in for AndroidX Fragment's FragmentTransaction (androidx.fragment, an AAR that Maven can't put on the
// class path): collects the operations and, on commit(), queues them on its FragmentManager, which runs them on
// the main looper (or in the host's onStart, whichever is first).
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(() -> mManager.replace(containerViewId, fragment, null));
        return this;
    }

    /** Adds a fragment without a container view, as DialogFragment.show does. */
    FragmentTransaction add(Fragment fragment, String tag) {
        mOps.add(() -> mManager.add(0, fragment, tag));
        return this;
    }

    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        List<Runnable> ops = new ArrayList<>(mOps);
        mManager.enqueue(() -> {
            for (Runnable op : ops) {
                op.run();
            }
        });
        return -1;
    }
}
