package com.tw.FenreVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tw.FenreVex.Callback.TWCallback;
import com.tw.FenreVex.update.AppUpdate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: puts a channel adapter in place as PayTool.load does, and waits for answers. */
public class TestSupport {

	/** Loads the adapter by its class name into PayTool (null: PayTool loads the assets' channel). */
	public static void useChannel(String adapterClass) throws Exception {
		// Both fields are static, so a value set by an earlier test carries over unless it is
		// replaced here.
		Field adapter = PayTool.class.getDeclaredField("payInterFace");
		adapter.setAccessible(true);
		// The class must have a public no-argument constructor; an unknown name throws out of the
		// test.
		adapter.set(null, adapterClass == null ? null : Class.forName(adapterClass).newInstance());
		Field update = AppUpdate.class.getDeclaredField("appUpdate");
		update.setAccessible(true);
		update.set(null, null);
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, so answers posted from other threads still get the full
		// 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs any main-thread callbacks already posted, so they can satisfy the
			// condition before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/**
	 * Plays Android's part for the screens the app started (Robolectric only records them):
	 * creates each started activity of a named class. Returns how many it created.
	 */
	public static int launchStarted() {
		int count = 0;
		Intent intent;
		// Each intent is consumed, so a later call creates only screens started since. Intents
		// without a component are skipped and not counted.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null) {
				try {
					Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class), intent).setup();
					count++;
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
		}
		return count;
	}

	/** A TWCallback that keeps each event and its JSON. */
	public static class Recorder implements TWCallback {
		public final List<Integer> events = new ArrayList<Integer>();
		public final List<JSONObject> results = new ArrayList<JSONObject>();

		/**
		 * Synchronized with has, last and clear, so the two lists always stay the same length. A
		 * result that is not JSON fails the test with the text as its message.
		 */
		public synchronized void responseData(int eventId, String result) {
			try {
				events.add(eventId);
				results.add(new JSONObject(result));
			} catch (Exception e) {
				throw new AssertionError(result, e);
			}
		}

		/** Waits for the given event and returns its result. */
		public JSONObject await(final int eventId) throws InterruptedException {
			// An earlier answer with this id that is still recorded satisfies the wait at once.
			waitFor(() -> has(eventId));
			return last(eventId);
		}

		public synchronized boolean has(int eventId) {
			return events.contains(eventId);
		}

		public synchronized JSONObject last(int eventId) {
			// Gives the latest answer for the id. If the id never came, lastIndexOf gives -1 and
			// this throws.
			return results.get(events.lastIndexOf(eventId));
		}

		/** Forgets every answer so far, so that the next wait is for a new one. */
		public synchronized Recorder clear() {
			events.clear();
			results.clear();
			return this;
		}
	}
}
