/*
 * Wraps the appender's getLayout so the layout comes from OriginMethod.call(), and stamps a
 * PatternLayout with this appender's name before returning it.
 */
package org.apache.logging.log4j.core.appender;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.layout.PatternLayout;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;

@Weaving
public abstract class AbstractAppender implements Appender {
	// an appender fetches its layout just before it formats an event
	public Layout getLayout() {
		Layout layout = (Layout)OriginMethod.call();
		if (layout instanceof PatternLayout) {
			((PatternLayout)layout).weaveAppenderName = getName();
		}
		return layout;
	}
}
