// Stand-in for the valvadex agent's log, here standard error.
package valvadex.agent;

public class Logger {
	public static void println(String id, Throwable t) {
		System.err.println(id + " " + t);
	}
}
