// Stand-in for the valvadex agent's log sink: prints each line it would send to its collector.
package valvadex.logsink.fw;

import valvadex.logsink.LineLog;

public class LogTracer {
	// links the line to a traced transaction: none here
	public static void addTraceTag(LineLog log) {
	}

	public static void send(LineLog log) {
		System.out.println("[logsink] " + log.category + " " + log.time + " tags" + log.tags + " fields" + log.fields
				+ (log.truncated ? " truncated from " + log.orgContentLength : "") + "\n" + log.content);
	}
}
