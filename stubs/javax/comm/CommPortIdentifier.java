// Stand-in for the Java Communications API, which is not to be had here: not the real javax.comm.
package javax.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Names a port. Port COMn is the file or named pipe called COMn in the folder that the system
 * property comm.ports names (default: the working folder).
 */
public class CommPortIdentifier {
	private File file;

	private CommPortIdentifier(File file) {
		this.file = file;
	}

	public static CommPortIdentifier getPortIdentifier(String name) {
		return new CommPortIdentifier(new File(System.getProperty("comm.ports", "."), name));
	}

	/**
	 * Opens the port's file for reading; a port with no such file fails here.
	 * The owner and the timeout are not used.
	 */
	public SerialPort open(String owner, int timeout) throws IOException {
		return new SerialPort(new FileInputStream(file));
	}
}
