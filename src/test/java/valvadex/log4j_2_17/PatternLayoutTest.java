/*
 * Checks what the woven Log4j appenders hand to the log sink. Each case writes settings to the
 * file named by the valvadex.config property, reloads Configure, logs one error on logger "test"
 * and reads the [logsink] lines printed to System.out. Every case that expects output expects two
 * appenders, Console then File.
 */
package valvadex.log4j_2_17;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Test;

import valvadex.agent.Configure;

public class PatternLayoutTest {
	static final Logger log = LogManager.getLogger("test");

	static void write(String settings) throws IOException {
		// Replaces the whole file, and a missing valvadex.config property makes Paths.get throw.
		Files.write(Paths.get(System.getProperty("valvadex.config")), settings.getBytes());
	}

	// logsink_enabled=true, then the settings
	static void conf(String settings) throws IOException {
		write("logsink_enabled=true\n" + settings);
		// Settings take effect only on reload, as reconfigure checks.
		Configure.getInstance().reload();
	}

	// what reaches the sink while a line is logged
	static String sent(Throwable t) {
		PrintStream out = System.out;
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// The sink prints to System.out, so swapping it captures the lines.
		System.setOut(new PrintStream(sink));
		log.error("failed", t);
		System.setOut(out);
		return sink.toString();
	}

	// the appender of each line that reaches the sink under the settings
	static String appenders(String settings) throws IOException {
		conf(settings);
		// For two lines tagged appender=Console and appender=File, this yields "Console File " and
		// trim drops the last space.
		return sent(null).replaceAll("[^{]*\\{appender=(\\w+)[^\\[]*", "$1 ").trim();
	}

	@Test
	public void forward() throws IOException {
		assertEquals("Console File", appenders("trace_log4j_stack_depth=2"));
		assertTrue(sent(new IllegalStateException("boom")).matches("(\\[logsink] AppLog \\d+ tags\\{appender=\\w+, "
				+ "exception=java.lang.IllegalStateException, level=ERROR} fields\\{loggerName=test, threadName=main}\n"
				+ "failed\njava.lang.IllegalStateException: boom\n(\t.*\n){2}\n){2}"));
		conf("trace_log4j_stack_depth=0");
		// Depth 0 keeps no tab-indented frame lines.
		assertTrue(sent(new IllegalStateException("boom")).matches("([^\t]*failed\n\n){2}"));

		conf("trace_log4j_limit_content_length=3");
		// "failed" has 6 characters, so a limit of 3 keeps "fai".
		assertTrue(sent(null).endsWith(" truncated from 6\nfai ...(truncated)\n\n"));
		conf("trace_log4j_limit_content_length=3\nlogsink_limit_content_enabled=false");
		assertTrue(sent(null).endsWith("}\nfailed\n\n"));
	}

	@Test
	public void choose() throws IOException {
		assertEquals("File", appenders("ignore_log4j_appender_set=Console"));
		assertEquals("Console", appenders("trace_log4j_appender_set=x, Console"));
		// Nothing reaches the sink here, so the replace leaves an empty string.
		assertEquals("", appenders("trace_log4j_appender_enabled=false"));
		assertEquals("", appenders("logsink_enabled=false"));
	}

	@Test
	public void reconfigure() throws IOException {
		conf("logsink_enabled=false");
		write("logsink_enabled=true");
		assertEquals("", sent(null));
		Configure.getInstance().reload();
		// split gives one more piece than there are AppLog marks, so 2 means both appenders sent.
		assertEquals(2, sent(null).split("AppLog").length - 1);
	}
}
