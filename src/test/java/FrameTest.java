import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that main() opens through its buttons, sliders and fields.
 */
public class FrameTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Frame frame;

	@Before
	public void open() throws Exception {
		// invokeAndWait returns only after main has built and shown the window, so the lookup
		// below can find it.
		SwingUtilities.invokeAndWait(() -> Frame.main(new String[0]));
		// If several showing Frames exist, the last one listed is kept; frame stays null if there
		// are none.
		for (Window w : Window.getWindows())
			if (w instanceof Frame && w.isShowing())
				frame = (Frame) w;
	}

	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/**
	 * Depth-first in child order, so the index used by slide follows tree order: slider 0 acts as
	 * zoom and slider 1 as offset in the tests.
	 */
	private <T extends Component> List<T> find(Class<T> type, Container c, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find(type, (Container) child, found);
		}
		return found;
	}

	private <T extends Component> T find(Class<T> type) {
		// Throws IndexOutOfBoundsException when no component of that type exists.
		return find(type, frame, new ArrayList<T>()).get(0);
	}

	/**
	 * Clicks every button whose text matches exactly, waiting on the event thread for each handler
	 * to finish.
	 */
	private void press(String text) throws Exception {
		for (AbstractButton b : find(AbstractButton.class, frame, new ArrayList<AbstractButton>()))
			if (b.getText().equals(text))
				SwingUtilities.invokeAndWait(b::doClick);
	}

	private void typeSamples(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(JTextArea.class).setText(text));
		press("FromTextField");
	}

	private void slide(int index, int value) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(JSlider.class, frame, new ArrayList<JSlider>()).get(index).setValue(value));
	}

	/**
	 * x and y are buffImg pixels; the trace is drawn in white.
	 */
	private boolean white(int x, int y) {
		return frame.buffImg.getRGB(x, y) == Color.WHITE.getRGB();
	}

	/** Samples at the head of temp_byte, then zeros to panel width + 1. */
	private void assertPadded(byte[] head) {
		// One sample slot per pixel column plus one.
		assertEquals(frame.buffImg.getWidth() + 1, frame.temp_byte.length);
		byte[] expected = Arrays.copyOf(head, frame.temp_byte.length);
		assertArrayEquals(expected, frame.temp_byte);
	}

	private boolean errorShown() {
		boolean shown = false;
		for (Window w : Window.getWindows())
			if (w instanceof UniversalDialog && w.isShowing() && ((UniversalDialog) w).getTitle().equals("Error")) {
				shown = true;
				w.dispose();
			}
		return shown;
	}

	@Test
	public void fromTextFieldMakesSamplesAndTrace() throws Exception {
		typeSamples("10 200 30");
		// 200 does not fit a signed byte and becomes 200 - 256 = -56.
		assertPadded(new byte[] { 10, -56, 30 });
		// offPaint starts at index 1: -56 at x 0 is drawn at 255 - 56, 30 at x 1.
		assertTrue(white(0, 199));
		assertTrue(white(1, 30));
	}

	@Test
	public void serialCaptureBecomesSamplesTraceAndRate() throws Exception {
		byte[] sent = new byte[300];
		for (int i = 0; i < sent.length; i++)
			sent[i] = (byte) (i % 120);
		// 300 bytes cycling 0 to 119 form the capture that port COM1 delivers.
		Files.write(new File(folder.getRoot(), "COM1").toPath(), sent);
		System.setProperty("comm.ports", folder.getRoot().getPath());
		press("Start Serial");
		// Waits up to five seconds for every byte to reach arrayList.
		long deadline = System.currentTimeMillis() + 5000;
		while (frame.arrayList.size() < sent.length && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		// The first byte has come by now, so the frame's timing started no later.
		long start = System.currentTimeMillis();
		Thread.sleep(500);
		long stop = System.currentTimeMillis();
		press("Stop Serial");
		assertPadded(sent);
		assertTrue(white(49, 50));
		String label = find(JLabel.class).getText();
		double rate = Double.parseDouble(label.substring("Samplerate: ".length()));
		// Bytes over the measured span bound the rate from above, since the frame's own span began
		// earlier and so is longer; 0.5 allows for rounding.
		assertTrue(label, rate > 0 && rate <= sent.length / ((stop - start) / 1000.0) + 0.5);
	}

	@Test
	public void saveThenLoadBringsSamplesBack() throws Exception {
		File saved = new File(folder.getRoot(), "cap.bin");
		typeSamples("0 20 40 60 80 100 120");
		SwingUtilities.invokeAndWait(() -> find(JTextField.class).setText(saved.getPath()));
		press("Save");
		// Copied because the Load below writes temp_byte again.
		byte[] samples = frame.temp_byte.clone();
		assertArrayEquals(samples, Files.readAllBytes(saved.toPath()));
		typeSamples("100 100 100");
		press("Load");
		assertArrayEquals(samples, frame.temp_byte);
		assertTrue(white(1, 40));
		assertFalse(white(1, 100));
		// A file shorter than the panel is padded like the other sources and drawn.
		byte[] shortFile = new byte[100];
		for (int i = 0; i < shortFile.length; i++)
			shortFile[i] = (byte) (i % 50 + 1);
		Files.write(saved.toPath(), shortFile);
		press("Load");
		assertPadded(shortFile);
		// Sample 99 is 99 % 50 + 1 = 50, drawn at x 98 because drawing starts at index 1.
		assertTrue(white(98, 50));
	}

	@Test
	public void zoomAndOffsetSlidersMoveTheTrace() throws Exception {
		StringBuilder text = new StringBuilder();
		// 2000 zeros except sample 3, which is 100.
		for (int i = 0; i < 2000; i++)
			text.append(i == 3 ? "100 " : "0 ");
		typeSamples(text.toString());
		// At zoom 2 and offset 1, samples 1 and 2 share x 0 and sample 3 lands at x 1.
		slide(0, 2);
		assertTrue(white(1, 100));
		assertFalse(white(2, 100));
		// At offset 3, sample 3 is the first one drawn.
		slide(1, 3);
		assertTrue(white(0, 100));
	}

	@Test
	public void loadWithoutNameAndMissingPortOpenErrorDialog() throws Exception {
		// With no file name entered, Load must open the Error dialog.
		press("Load");
		assertTrue(errorShown());
		// This folder holds no COM1 file, so opening the port fails.
		System.setProperty("comm.ports", folder.getRoot().getPath());
		press("Start Serial");
		assertTrue(errorShown());
	}
}
