/*
 * One-shot cancellation flag shared between threads. The first cancel call marks the handle
 * cancelled and then notifies the listener and signal outside the lock. setListener waits until
 * such a call has finished, and a listener set after cancellation is fired at once.
 */
package app.util;

import android.os.CancellationSignal;

@Deprecated
public final class CancellationHandle {

	private OnCancelListener listener;
	private Object signal;

	private boolean cancel;
	private boolean running;
	private Thread runner;
	

	// Waits until a running cancel() call on another thread has finished; the caller must hold the lock.
	private void awaitIdle() {
		// The runner check lets a listener call setListener from inside its own onCancel without
		// waiting on itself forever.
		while (running && runner != Thread.currentThread()) try {
			wait();
		} catch (InterruptedException e) { }
	}

	public void cancel() {
		OnCancelListener l;
		Object s;
		synchronized (this) {
			if (cancel) return;
			cancel = true;
			running = true;
			runner = Thread.currentThread();
			l = listener;
			s = signal;
		}
		try {
			if (l != null) l.onCancel();
			if (s != null) ((CancellationSignal)s).cancel();
		} finally {
			synchronized (this) {
				running = false;
				runner = null;
				notifyAll();
			}
		}
	}

	public void setListener(OnCancelListener listener) {
		synchronized (this) {
			awaitIdle();
			if (this.listener == listener) return;
			this.listener = listener;
			if (!cancel || listener == null) return;
		}
		listener.onCancel();
	}

	public interface OnCancelListener {

		void onCancel();
	}
}
