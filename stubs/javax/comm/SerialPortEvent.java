// Stand-in for the Java Communications API: not the real javax.comm.
package javax.comm;

/**
 * An event that SerialPort sends to its listener.
 */
public class SerialPortEvent {
	public static final int DATA_AVAILABLE = 1;
	private int eventType;

	SerialPortEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
