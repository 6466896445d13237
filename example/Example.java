/*
 * Logs an info line, a warning whose {} placeholder takes 91, and an error that carries an
 * exception.
 */
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Example {
	public static void main(String[] args) {
		Logger log = LogManager.getLogger(Example.class);
		log.info("Example started");
		log.warn("Disk usage at {}%", 91);
		log.error("Request failed", new IllegalStateException("connection refused"));
	}
}
