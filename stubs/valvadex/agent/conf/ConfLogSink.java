// Stand-in for the valvadex agent: its log sink's settings.
package valvadex.agent.conf;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;

public class ConfLogSink {
	public static boolean logsink_enabled;
	public static boolean logsink_limit_content_enabled;
	public static int logsink_limit_content_length;

	static {
		config();
		ConfObserver.add("logsink", ConfLogSink::config);
	}

	static void config() {
		Configure conf = Configure.getInstance();
		logsink_enabled = conf.getBoolean("logsink_enabled", false);
		logsink_limit_content_enabled = conf.getBoolean("logsink_limit_content_enabled", true);
		logsink_limit_content_length = conf.getInt("logsink_limit_content_length", 10000);
	}
}
