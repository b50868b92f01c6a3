// Stand-in for AndroidX Fragment's FragmentManager (androidx.fragment, an AAR that Maven can't put on the class
// path). It holds the fragments added to one FragmentActivity and moves each to the host's state: attach,
// onCreate and onCreateView (the view goes into the container the transaction named) when the host is created,
// then onStart / onResume, and back down through onPause / onStop / view removal / onDestroy. Committed
// transactions run on the main looper, or at the latest in the host's onStart.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    private final FragmentActivity mHost;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Fragment> mAdded = new ArrayList<>();
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mExecPosted;
    private int mHostState = INITIALIZING;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void enqueue(Runnable actions) {
        mPending.add(actions);
        if (!mExecPosted) {
            mExecPosted = true;
            mHandler.post(this::execPendingActions);
        }
    }

    void execPendingActions() {
        mExecPosted = false;
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
        }
    }

    void dispatchState(int state) {
        mHostState = state;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            moveToState(fragment, state);
        }
    }

    void replace(int containerViewId, Fragment fragment, String tag) {
        for (Fragment existing : new ArrayList<>(mAdded)) {
            if (existing.mContainerId == containerViewId) {
                remove(existing);
            }
        }
        add(containerViewId, fragment, tag);
    }

    void add(int containerViewId, Fragment fragment, String tag) {
        fragment.mContainerId = containerViewId;
        fragment.mTag = tag;
        // Adding a fragment that is already added puts it in the list a second time here, whereas
        // the real FragmentManager throws IllegalStateException.
        mAdded.add(fragment);
        moveToState(fragment, mHostState);
    }

    void remove(Fragment fragment) {
        if (mAdded.remove(fragment)) {
            moveToState(fragment, INITIALIZING);
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case INITIALIZING:
                    f.mHost = mHost;
                    f.mFragmentManager = this;
                    f.onAttach(mHost);
                    // onCreate always receives null here. Unlike the real manager, this stub saves
                    // and restores no state, so fragments are not brought back when the activity
                    // is recreated.
                    f.onCreate(null);
                    // When no view matches a non-zero container id, this stub quietly leaves the
                    // fragment's view unattached. The real manager throws IllegalArgumentException
                    // in that case.
                    ViewGroup container = f.mContainerId != 0 ? (ViewGroup) mHost.findViewById(f.mContainerId) : null;
                    f.performCreateView(mHost.getLayoutInflater(), container);
                    if (f.mView != null && container != null) {
                        container.addView(f.mView);
                    }
                    f.mState = CREATED;
                    break;
                case CREATED:
                    f.mState = STARTED;
                    f.onStart();
                    break;
                default:
                    f.mState = RESUMED;
                    f.onResume();
                    break;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case RESUMED:
                    f.mState = STARTED;
                    f.onPause();
                    break;
                case STARTED:
                    f.mState = CREATED;
                    f.onStop();
                    break;
                default:
                    View view = f.mView;
                    if (view != null && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    f.performDestroyView();
                    f.mView = null;
                    f.mState = INITIALIZING;
                    f.onDestroy();
                    f.mHost = null;
                    f.mFragmentManager = null;
                    break;
            }
        }
    }
}
