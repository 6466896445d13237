/*
 * Holds the log4j tracing settings as static fields, which the woven layout reads on every event.
 * The static block loads them once and registers config() with ConfObserver under the plugin
 * title, so later configuration changes reload them. Appender names are kept as hash sets.
 */
package valvadex.log4j_2_17;

import valvadex.agent.Configure;
import valvadex.agent.conf.ConfLogSink;
import valvadex.lang.conf.ConfObserver;
import valvadex.util.HashUtil;
import valvadex.util.IntSet;
import valvadex.util.StringUtil;

public class WeaveConf {
	
	public static String weaving_plugin_title = "weaving@log4j-2.17";
	public static int trace_log4j_stack_depth = 50;
	public static int trace_log4j_limit_content_length = 1000000;
	public static boolean trace_log4j_console_enabled = true;
	public static boolean trace_log4j_appender_enabled = true;
	public static IntSet trace_log4j_appender_set = new IntSet();
	public static IntSet ignore_log4j_appender_set = new IntSet();
	
	/**
	 * These flags record whether the raw setting was empty; the layout checks them before checking
	 * set membership.
	 */
	public static boolean _empty_ignore_log4j_appender_set = false;
	public static boolean _has_trace_log4j_appender_set = false;
	public static boolean _empty_trace_log4j_appender_set = false;
	
	//设置变化监听器
	static {
		config();
		ConfObserver.add(weaving_plugin_title, new Runnable() {
			public void run() {
				config();
			}
		});
	}
	protected static void config() {
		Configure conf = Configure.getInstance();
		trace_log4j_stack_depth = conf.getInt("trace_log4j_stack_depth", 50);
		// A negative depth is clamped to 0, which turns off the stack-trace text.
		if(trace_log4j_stack_depth <= 0){
			trace_log4j_stack_depth = 0;
		}
		trace_log4j_console_enabled = conf.getBoolean("trace_log4j_console_enabled", true);
		trace_log4j_appender_enabled = conf.getBoolean("trace_log4j_appender_enabled", true);
		// The default is taken from the shared log sink limit.
		trace_log4j_limit_content_length = conf.getInt("trace_log4j_limit_content_length", ConfLogSink.logsink_limit_content_length);
		
		String ignoreSet = conf.getValue("ignore_log4j_appender_set", "");
		_empty_ignore_log4j_appender_set = StringUtil.isEmpty(ignoreSet);
		// An empty setting leaves the earlier set in place; only the flag tells the layout to
		// ignore it.
		if(!_empty_ignore_log4j_appender_set) {
			ignore_log4j_appender_set = toHashSet("ignore_log4j_appender_set", conf, ",");
		}
		
		String traceSet = conf.getValue("trace_log4j_appender_set", "");
		_empty_trace_log4j_appender_set = StringUtil.isEmpty(traceSet);
		if(!_empty_trace_log4j_appender_set) {
			trace_log4j_appender_set = toHashSet("trace_log4j_appender_set", conf, ",");
		}
	}
	/**
	 * Splits the setting on the delimiter, trims each token and stores the hash of each non-empty
	 * one. For example, "a, b,,c" yields the hashes of "a", "b" and "c". A token that throws is
	 * skipped.
	 */
	private static IntSet toHashSet(String key, Configure conf, String delim) {
		IntSet set = new IntSet();
		String[] tokens = StringUtil.tokenizer(conf.getValue(key), delim);
		if (tokens == null)
			return set;
		for (String token : tokens) {
			try {
				token = StringUtil.trimToEmpty(token);
				if (token.length() > 0) {
					int hash = HashUtil.hash(token);
					set.put(hash);
				}
			} catch (Exception e) {
	
			}
		}
		return set;
	}
}
