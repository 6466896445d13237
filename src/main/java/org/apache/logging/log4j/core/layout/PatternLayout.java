/*
 * Lets the wrapped layout render each log4j event first, then, if log sinks and appender tracing
 * are both switched on, copies the same event to the agent's log sink. toText gets the layout's
 * own result, picks which appender names qualify using the hashed name sets and empty-set flags
 * kept by WeaveConf, and passes qualifying events to weaveAppender. weaveAppender builds a LineLog
 * from the event's level, thread, logger, message and stack trace, then tags and sends it through
 * LogTracer. The layout's own result is returned whether or not forwarding works.
 */
package org.apache.logging.log4j.core.layout;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.ExtendedStackTraceElement;
import org.apache.logging.log4j.core.impl.ThrowableProxy;

import valvadex.agent.Logger;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.conf.ConfLogSink;
import valvadex.log4j_2_17.WeaveConf;
import valvadex.logsink.LineLog;
import valvadex.logsink.fw.LogTracer;
import valvadex.util.HashUtil;

@Weaving
public abstract class PatternLayout implements Layout {
	/**
	 * Name of the appender this layout serves; it is copied into the "appender" tag, and empty or
	 * null names are never forwarded.
	 */
	public String weaveAppenderName;

	private StringBuilder toText(AbstractStringLayout.Serializer2 serializer, LogEvent event, StringBuilder destination) {
		// The original layout output is taken before any tracing, so the caller gets the same
		// StringBuilder even if the code below throws.
		StringBuilder originResult = (StringBuilder)OriginMethod.call();
		//append from valvadex agent
		try {
			// When no ignore set and no trace set are configured, every non-empty appender name is
			// forwarded. When a trace set is configured, only names whose hash is in that set are
			// forwarded.
			if (ConfLogSink.logsink_enabled && WeaveConf.trace_log4j_appender_enabled) {
				if (WeaveConf._empty_ignore_log4j_appender_set) { // 제외할 appender set이 없을 경우
					if (WeaveConf._empty_trace_log4j_appender_set) { // 허용할 appender set도 없을 경우
						if(weaveAppenderName != null && weaveAppenderName.length() > 0) {
							weaveAppender(event, weaveAppenderName);
						}			
					} else { // 허용할 appender set 있을 경우 
						if (WeaveConf.trace_log4j_appender_set.contains(HashUtil.hash(weaveAppenderName))) { // 허용할 appender set에 해당하는 경우
							if(weaveAppenderName != null && weaveAppenderName.length() > 0) {
								weaveAppender(event, weaveAppenderName);
							}		
						}
					}
				} else { // 제외할 appender set이 있을 경우 
					// A name whose hash is in the ignore set is never forwarded, even if it is
					// also in the trace set.
					if(!WeaveConf.ignore_log4j_appender_set.contains(HashUtil.hash(weaveAppenderName))) { // 생성할 appender가 등록된 list안에 없을 경우 
						if (WeaveConf._empty_trace_log4j_appender_set) { // 허용할 appender set이 없을 경우 
							if(weaveAppenderName != null && weaveAppenderName.length() > 0) {
								weaveAppender(event, weaveAppenderName);
							}
							
						} else { // 허용할 appender set이 있을 경우  
							if (WeaveConf.trace_log4j_appender_set.contains(HashUtil.hash(weaveAppenderName))) { // 허용할 appender set에 해당하는 경우
								if(weaveAppenderName != null && weaveAppenderName.length() > 0) {
									weaveAppender(event, weaveAppenderName);
								}	
							}
						}
					}
				}
			}
		} catch(Throwable t) {
			// Failures are only printed under the plugin title, so logging through log4j carries
			// on.
			Logger.println(WeaveConf.weaving_plugin_title, t);
		}
		//append from valvadex agent
		return originResult;
	}

	/**
	 * Turns one event into a LineLog and sends it. Any error is swallowed, so a bad event only
	 * loses its copy in the sink.
	 */
	private void weaveAppender(LogEvent event, String weaveAppenderName) {
		try {
			if(event != null) {
				LineLog lineLog = new LineLog();
				Map<String, String> tags = new HashMap<String, String>();
				Map<String, String> fields = new HashMap<String, String>();
				lineLog.time = event.getTimeMillis();
				if(event.getLevel() != null) {
					tags.put("level", event.getLevel().name());
				}
				if(event.getThreadName() != null) {
					fields.put("threadName", event.getThreadName());
				}
				if(event.getLoggerName() != null) {
					fields.put("loggerName", event.getLoggerName());
				}

				StringBuilder sb = new StringBuilder();
				String formattedMessage = null;
				int orgContentLength = 0;
				if(event != null) {
					if(event.getMessage().getFormattedMessage() != null) {
						orgContentLength = event.getMessage().getFormattedMessage().length();
						// The message is cut only when limiting is enabled and it is longer than
						// the limit. For example, with a limit of 10 and a 25-character message,
						// the first 10 characters plus " ...(truncated)" are kept and
						// orgContentLength is set to 25.
						if(ConfLogSink.logsink_limit_content_enabled && orgContentLength > WeaveConf.trace_log4j_limit_content_length) {
							formattedMessage = event.getMessage().getFormattedMessage().substring(0, WeaveConf.trace_log4j_limit_content_length) + " ...(truncated)";
							lineLog.truncated = true;
							lineLog.orgContentLength = orgContentLength;
						} else {
							formattedMessage = event.getMessage().getFormattedMessage();
						}
						if (formattedMessage != null && formattedMessage.length() > 0) sb.append(formattedMessage).append("\n");
					}
				}
				ThrowableProxy throwableProxy = event.getThrownProxy();
				if(throwableProxy != null) {
					tags.put("exception", throwableProxy.getName());
					ExtendedStackTraceElement[] extendedStackTraceElements = throwableProxy.getExtendedStackTrace();
					// A depth of 0 leaves out the exception text, while the "exception" tag is
					// still set. Otherwise a "Name: message" line is followed by at most depth
					// frames, each starting with a tab. For example, a depth of 50 with a
					// 120-frame trace writes 50 frames.
					if (WeaveConf.trace_log4j_stack_depth > 0) {
						int len = Math.min(WeaveConf.trace_log4j_stack_depth, extendedStackTraceElements.length);
						sb.append(throwableProxy.getName()).append(": ").append(throwableProxy.getMessage()).append("\n");
						for( int i = 0; i < len; i ++) {
							sb.append("\t").append(extendedStackTraceElements[i]);
							sb.append("\n");
						}
					}
				}

				lineLog.content = sb.toString();
				lineLog.category = "AppLog";
				if(weaveAppenderName != null && weaveAppenderName.length() > 0) {
					tags.put("appender", weaveAppenderName);
				}

				lineLog.tags.putStringMapAll(tags);
				lineLog.fields.putStringMapAll(fields);
				// Trace tags are added before the log is sent, so they are part of what
				// LogTracer.send ships.
				LogTracer.addTraceTag(lineLog);
				LogTracer.send(lineLog);
			}
		} catch (Throwable e) {
		}


	}
}
