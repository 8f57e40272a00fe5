/*
 * Keeps one foreground flag for the whole app from the resume and pause callbacks of its
 * activities. A resume cancels any pending background report and, if the flag was off, turns it on
 * and notifies the listeners. A pause schedules a report on the main looper that turns the flag
 * off and notifies the listeners when it runs. The other lifecycle callbacks do nothing.
 */
package com.sap.maf.html5.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app as a whole comes to the foreground or goes to the background,
 * from the lifecycle of all its activities. There is one per process: init registers it with the
 * Application, and getInstance returns null before that. A pause is reported as background only if
 * no activity resumes within BACKGROUND_DELAY_MILLIS, so moving from one activity to the next is
 * not.
 */
public class ForegroundLifecycle implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	/**
	 * Example: activity A pauses at 0 ms and activity B resumes at 120 ms, before the report runs,
	 * so the report is removed and the listeners hear nothing. With no resume the report runs at
	 * 500 ms and the listeners get onBecameBackground.
	 */
	private static final long BACKGROUND_DELAY_MILLIS = 500;

	private static ForegroundLifecycle instance;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being notified without
	 * disturbing the running loop.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Bound to the main looper, the thread on which lifecycle callbacks arrive, so foreground and
	 * pendingBackground are only changed there.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean foreground = false;
	private Runnable pendingBackground;

	/**
	 * Registers with the application only once; later calls return the first instance and ignore
	 * their argument.
	 */
	public static synchronized ForegroundLifecycle init(Application application) {
		if (instance == null) {
			instance = new ForegroundLifecycle();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static synchronized ForegroundLifecycle getInstance() {
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Cancels the background report of the activity that just paused, so moving between
		// activities is not seen.
		if (pendingBackground != null) {
			handler.removeCallbacks(pendingBackground);
			pendingBackground = null;
		}
		// Further resumes while already in front notify no one.
		if (!foreground) {
			foreground = true;
			for (Listener listener : listeners) {
				listener.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Only one report is pending at a time; a second pause within the delay starts the 500 ms
		// wait again.
		if (pendingBackground != null) {
			handler.removeCallbacks(pendingBackground);
		}
		pendingBackground = new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a later resume doesn't try to remove a runnable that has
				// already run.
				pendingBackground = null;
				// A pause seen before any resume finds the flag already off and notifies no one.
				if (foreground) {
					foreground = false;
					for (Listener listener : listeners) {
						listener.onBecameBackground();
					}
				}
			}
		};
		handler.postDelayed(pendingBackground, BACKGROUND_DELAY_MILLIS);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
