// Stand-in for the Java Communications API and the serial device: not the real javax.comm.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial line read from a file. Once a listener is added and notifyOnDataAvailable(true) was
 * called, a background thread sends DATA_AVAILABLE events while the input stream has bytes.
 */
public class SerialPort {
	private InputStream ins;
	private volatile boolean notify = false;
	private volatile boolean open = true;
	private SerialPortEventListener listener;
	private Thread notifier;

	SerialPort(InputStream ins) {
		this.ins = ins;
	}

	public InputStream getInputStream() {
		return ins;
	}

	/** Nothing is attached to the line, so what is written is dropped. */
	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	/** A file has no baud rate, data bits, stop bits or parity to set. */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) {
	}

	public void notifyOnDataAvailable(boolean enable) {
		notify = enable;
	}

	public void addEventListener(SerialPortEventListener listener) {
		this.listener = listener;
		notifier = new Thread(this::poll);
		notifier.setDaemon(true);
		notifier.start();
	}

	private void poll() {
		try {
			while(open) {
				if(notify && ins.available() > 0)
					listener.serialEvent(new SerialPortEvent(SerialPortEvent.DATA_AVAILABLE));
				else
					Thread.sleep(10);
			}
		} catch (IOException | InterruptedException e) {}
	}

	/** Returns only when no further event can reach the listener, then closes the stream. */
	public void close() {
		open = false;
		try {
			if(notifier != null)
				notifier.join();
			ins.close();
		} catch (IOException | InterruptedException e) {}
	}
}
