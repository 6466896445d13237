// Stand-in for the valvadex agent: what runs each time it reads its settings again.
package valvadex.lang.conf;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfObserver {
	private static final Map<String, Runnable> observers = new LinkedHashMap<>();

	public static void add(String name, Runnable observer) {
		observers.put(name, observer);
	}

	public static void run() {
		observers.values().forEach(Runnable::run);
	}
}
