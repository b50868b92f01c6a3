// Stand-in for AndroidX Activity's ComponentActivity (androidx.activity, an AAR that Maven can't put on the class
// path): an android.app.Activity that is a LifecycleOwner and hosts the Activity Result API.
// - getLifecycle(): a Lifecycle whose state follows the activity's own callbacks. Like the real library on
//   API 29+, it listens through Activity.registerActivityLifecycleCallbacks: ON_CREATE/ON_START/ON_RESUME after
//   onCreate/onStart/onResume, ON_PAUSE/ON_STOP/ON_DESTROY before onPause/onStop/onDestroy. Observers added
//   later are brought up to the current state (lifecycle-common's Lifecycling adapts any observer kind), so
//   lifecycle-common's lifecycleScope / Lifecycle.coroutineScope work on it and are cancelled on destroy.
// - registerForActivityResult(contract, callback): gives each registration its own request code; launch(input)
//   calls startActivityForResult(contract.createIntent(this, input), code) and onActivityResult hands
//   contract.parseResult(resultCode, data) to the callback. Other request codes go on to Activity.
// - getOnBackPressedDispatcher(): a dispatcher whose onBackPressed() falls back to Activity.onBackPressed().
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentActivity extends Activity implements LifecycleOwner {

    /** The first request code handed out; the real registry also keeps above the lower 16 bits. */
    private static final int INITIAL_REQUEST_CODE = 0x00010000;

    private final ActivityLifecycle mLifecycle = new ActivityLifecycle(this);
    private final OnBackPressedDispatcher mOnBackPressedDispatcher =
            new OnBackPressedDispatcher(() -> ComponentActivity.super.onBackPressed());
    private final Map<Integer, ResultRegistration<?, ?>> mResultRegistrations = new HashMap<>();
    private int mNextRequestCode = INITIAL_REQUEST_CODE;

    public ComponentActivity() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            }

            @Override
            public void onActivityPostStarted(Activity activity) {
                mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }

            @Override
            public void onActivityPostResumed(Activity activity) {
                mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }

            @Override
            public void onActivityPrePaused(Activity activity) {
                mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }

            @Override
            public void onActivityPreStopped(Activity activity) {
                mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }

            @Override
            public void onActivityPreDestroyed(Activity activity) {
                mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return mOnBackPressedDispatcher;
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        final int requestCode = mNextRequestCode++;
        mResultRegistrations.put(requestCode, new ResultRegistration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultRegistration<?, ?> registration = mResultRegistrations.get(requestCode);
        if (registration != null) {
            registration.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final class ResultRegistration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        ResultRegistration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /** The activity's Lifecycle: its state and the observers, each moved event by event to the current state. */
    private static final class ActivityLifecycle extends Lifecycle {
        private final LifecycleOwner mOwner;
        private final Map<LifecycleObserver, ObserverState> mObservers = new LinkedHashMap<>();
        private State mState = State.INITIALIZED;

        ActivityLifecycle(LifecycleOwner owner) {
            mOwner = owner;
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            State initial = mState == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
            ObserverState entry = new ObserverState(Lifecycling.lifecycleEventObserver(observer), initial);
            if (mObservers.containsKey(observer)) {
                return;
            }
            mObservers.put(observer, entry);
            sync(observer, entry);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            mObservers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return mState;
        }

        void handleLifecycleEvent(Event event) {
            mState = event.getTargetState();
            for (Map.Entry<LifecycleObserver, ObserverState> e : new ArrayList<>(mObservers.entrySet())) {
                sync(e.getKey(), e.getValue());
            }
        }

        private void sync(LifecycleObserver key, ObserverState entry) {
            while (mObservers.get(key) == entry && entry.state != mState) {
                Event event = entry.state.compareTo(mState) < 0 ? Event.upFrom(entry.state) : Event.downFrom(entry.state);
                if (event == null) {
                    entry.state = mState;
                    return;
                }
                entry.observer.onStateChanged(mOwner, event);
                entry.state = event.getTargetState();
            }
        }

        private static final class ObserverState {
            final LifecycleEventObserver observer;
            State state;

            ObserverState(LifecycleEventObserver observer, State state) {
                this.observer = observer;
                this.state = state;
            }
        }
    }
}
