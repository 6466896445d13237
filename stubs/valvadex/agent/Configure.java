// Stand-in for the valvadex agent: its settings, from valvadex.conf or -Dvalvadex.config.
package valvadex.agent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import valvadex.lang.conf.ConfObserver;

public class Configure {
	private static final Configure instance = new Configure();
	private Properties props;

	private Configure() {
		reload();
	}

	public static Configure getInstance() {
		return instance;
	}

	// reads the settings again, as the agent does when they change, and runs each ConfObserver
	public void reload() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("valvadex.config", "valvadex.conf"))) {
			props.load(in);
		} catch (IOException e) {
			Logger.println("Configure", e);
		}
		this.props = props;
		ConfObserver.run();
	}

	public String getValue(String key) {
		return props.getProperty(key);
	}

	public String getValue(String key, String def) {
		return props.getProperty(key, def);
	}

	public int getInt(String key, int def) {
		return Integer.parseInt(getValue(key, "" + def).trim());
	}

	public boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(getValue(key, "" + def).trim());
	}
}
