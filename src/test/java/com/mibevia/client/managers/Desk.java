package com.mibevia.client.managers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test helper: builds the main window as main does, in the tests' own working directory, and runs
 * code on the event thread.
 */
final class Desk {
	private Desk() {
	}

	/** A window over no saved state: the .dat files of earlier tests are removed first. */
	static ConnManager fresh() {
		for (File f : new File(".").listFiles((d, n) -> n.endsWith(".dat")))
			f.delete();
		return restart();
	}

	/** A window over whatever the earlier windows saved, as the next start of the program. */
	static ConnManager restart() {
		ConnManager.makeUserIconMap();
		return edt(ConnManager::new);
	}

	static <T> T edt(Callable<T> task) {
		AtomicReference<T> ret = new AtomicReference<>();
		AtomicReference<Exception> err = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ret.set(task.call());
				} catch (Exception e) {
					err.set(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (err.get() != null)
			throw new AssertionError(err.get());
		return ret.get();
	}

	static void edt(Runnable task) {
		edt(() -> {
			task.run();
			return null;
		});
	}

	/** Polls the condition on the event thread for up to ten seconds. */
	static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!edt(cond::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
