// Stand-in for the Java Communications API: not the real javax.comm.
package javax.comm;

/**
 * Receives the events of a SerialPort.
 */
public interface SerialPortEventListener {
	void serialEvent(SerialPortEvent event);
}
