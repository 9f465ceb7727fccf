/*
 * Shows a simple oscilloscope. Byte samples come from a serial port, from whitespace-separated
 * numbers typed into the text area, or from a file, and all three end up in the shared buffer
 * temp_byte, padded to at least the drawing panel width plus one. offPaint draws a window of that
 * buffer into an off-screen image, and paint copies that image onto the drawing panel. Two sliders
 * choose the zoom (samples per pixel column) and the start offset, and each source resets both and
 * recomputes their maxima before drawing. Serial bytes arrive through commListener into arrayList,
 * and Stop copies them into temp_byte and shows the measured sample rate.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Frame extends JFrame {

	 /**
	  * Port handle and open port are static, so all Frame instances share them.
	  */
	 static CommPortIdentifier portID;
	 InputStream ins;
	 OutputStream out;
	 static SerialPort serialPort;
	 /**
	  * Millisecond timestamps. serialStart is zeroed by Start and set by the first data event, and
	  * serialEnd is taken at Stop; their difference is the divisor of the sample rate.
	  */
	 long serialStart = 0;
	 long serialEnd = 0;
	 /**
	  * Offset slider value at the last redraw it triggered; the offset listener redraws only after
	  * a large enough move away from this value.
	  */
	 int lastState = 0;
	 /**
	  * Off-screen trace image, created once at the panel width on the first draw; the frame is not
	  * resizable, so that width stays valid.
	  */
	 BufferedImage buffImg;
	 /**
	  * Bytes received since the last Start, appended by the serial event handler; it is also the
	  * lock that both that handler and Stop take.
	  */
	 ArrayList <Byte> arrayList;
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	private JButton jButton = null;
	private JPanel jPanel = null;
	/**
	 * Current samples that are drawn, saved and loaded; it stays null until a source fills it, and
	 * the drawing, Save and slider code check for null.
	 */
	byte temp_byte[];
	private JSlider jSlider = null;
	private JSlider jSlider1 = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private Choice choice = null;
	private JButton jButton1 = null;
	private JButton jButton2 = null;
	private JTextField jTextField = null;
	private JButton jButton3 = null;
	private JButton jButton4 = null;
	private JLabel jLabel = null;

	private JPanel getJPanel2() {
			if (jPanel2 == null) {
				jLabel = new JLabel();
				jLabel.setText("Samplerate: ");
				jPanel2 = new JPanel();
				jPanel2.add(getChoice(), null);
				jPanel2.add(getJButton(), null);
				jPanel2.add(getJButton1(), null);
				jPanel2.add(getJButton2(), null);
				jPanel2.add(getJTextField(), null);
				jPanel2.add(getJButton3(), null);
				jPanel2.add(getJButton4(), null);
				jPanel2.add(jLabel, null);
			}
			return jPanel2;
		}

	  private Choice getChoice() {
		if (choice == null) {
			choice = new Choice();
			// Offers only COM1 to COM3; Start passes the chosen name to getPortIdentifier.
			for(int i = 0; i< 3;i++ )
				choice.add("COM"+(i+1));
		}
		return choice;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("Start Serial");
			jButton1.addActionListener(new java.awt.event.ActionListener() {   
				// synchronized is required because wait(50) must own this listener's monitor; the
				// wait pauses up to 50 ms after the port is configured and before data events are
				// enabled.
				public synchronized void actionPerformed(java.awt.event.ActionEvent e) {
					try{
						// Zeroing serialStart lets the first data event stamp the start time, and
						// the fresh list drops bytes from any earlier run.
						serialStart = 0;
						arrayList = new ArrayList<Byte>();
						portID = CommPortIdentifier.getPortIdentifier(choice.getSelectedItem());
						// Opens the port under this application name, waiting up to 2000 ms if
						// another owner holds it.
						serialPort = (SerialPort)portID.open("Java_app",2000);
						ins = serialPort.getInputStream();
						out = serialPort.getOutputStream();
						// 115200 baud, 8 data bits, 1 stop bit, parity value 0.
						serialPort.setSerialPortParams(115200, 8, 1, 0);	
						wait(50);
						serialPort.notifyOnDataAvailable(true);
						serialPort.addEventListener(new commListener());
						}
					catch( Exception exc ){
						// Any failure, such as an unknown port name or a port in use, is shown in
						// a dialog, and setup stops at the failing step.
						new UniversalDialog("Error", exc.toString()).setVisible(true);
					   }
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("Stop Serial");
			jButton2.addActionListener(new java.awt.event.ActionListener() {   
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					if(serialPort != null)		{
					serialEnd = System.currentTimeMillis();
					serialPort.close();
					// The serial event thread may still add; both sides lock arrayList.
					synchronized(arrayList) {
					Iterator it = arrayList.iterator();	
					int x = 0;
					// The buffer is the received length, or panel width plus one when fewer bytes
					// arrived; for example, 120 bytes on a 400-pixel panel give 401 slots, the
					// last 281 of them zero.
					if(arrayList.size() > jPanel.getWidth())
						temp_byte = new byte[arrayList.size()];
					else
					temp_byte = new byte[jPanel.getWidth()+1];
					while(it.hasNext()){
						temp_byte[x] = (Byte) it.next();
						x++;
					}
					// Samples per second over the time from the first received byte to Stop,
					// rounded. Example: 23040 bytes in 2000 ms gives 11520. Only the received
					// bytes count, not the zero padding.
					double samplerate = Math.round(arrayList.size()/((serialEnd-serialStart)/1000.0));
					jLabel.setText("Samplerate: "+samplerate);
					}
					// Zoom and offset go back to 1, then their maxima are recomputed from the new
					// length; for example, 4000 samples on a 400-pixel panel allow zoom up to 10
					// and, at zoom 1, offset up to 3600.
					jSlider.setValue(1);
					jSlider1.setValue(1);
					jSlider.setMaximum(temp_byte.length/jPanel.getWidth());
					jSlider1.setMaximum(temp_byte.length-jPanel.getWidth()*jSlider.getValue());
					offPaint();
					// Clearing the port marks the run as stopped, so a second Stop does nothing
					// until the next Start.
					serialPort = null;
				
			}
		}});
		}
		return jButton2;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setPreferredSize(new Dimension(150, 20));
			jTextField.setToolTipText("Filename");
		}
		return jTextField;
	}

	/**
	 * This method initializes jButton3	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("Save");
			jButton3.addActionListener(new java.awt.event.ActionListener() {    
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Before any samples exist there is nothing to write, and the file is left as
					// it is.
					if(temp_byte != null)
					try (FileOutputStream fos = new FileOutputStream(jTextField.getText())) {
						// Writes the whole buffer, including any zero padding after the samples.
						fos.write(temp_byte);
					} catch (FileNotFoundException e1) {
						new UniversalDialog("Error", e1.toString()).setVisible(true);
					} catch (IOException e2) {
						new UniversalDialog("Error", e2.toString()).setVisible(true);
					}
				}
			});
		}
		return jButton3;
	}

	/**
	 * This method initializes jButton4	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton4() {
		if (jButton4 == null) {
			jButton4 = new JButton();
			jButton4.setText("Load");
			jButton4.addActionListener(new java.awt.event.ActionListener() {    
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					try {
						FileInputStream fis = new FileInputStream(jTextField.getText());
						// available() is taken as the file length; when it is zero, temp_byte
						// keeps its previous contents, or is all zeros if it had none. The buffer
						// is at least panel width plus one, as for the other sources, and the tail
						// stays zero.
						if(fis.available() > 0 || temp_byte == null) {
						temp_byte = new byte[Math.max(fis.available(), jPanel.getWidth()+1)];
						fis.read(temp_byte);
						}
						fis.close();
						jSlider.setValue(1);
						jSlider1.setValue(1);
						// Same slider reset as after Stop, sized from the loaded buffer.
						jSlider.setMaximum(temp_byte.length/jPanel.getWidth());
						jSlider1.setMaximum(temp_byte.length-jPanel.getWidth()*jSlider.getValue());
						offPaint();
					} catch (FileNotFoundException e1) {
						new UniversalDialog("Error", e1.toString()).setVisible(true);
					} catch (IOException e2) {
						new UniversalDialog("Error", e2.toString()).setVisible(true);
					}
				}
			});
		}
		return jButton4;
	}

	public static void main(String[] args) {
		Frame frame = new Frame();
		frame.setVisible(true);
	}
	/**
	 * This is the default constructor
	 */
	public Frame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */

	private void initialize() {
		// The size is fixed and resizing is off, so the panel width used for buffers and the trace
		// image does not change.
		this.setSize(884, 498);
		this.setContentPane(getJContentPane());
		this.setTitle("Simple Scope");
		this.setResizable(false);
		this.addComponentListener(new java.awt.event.ComponentAdapter() {    
			public void componentResized(java.awt.event.ComponentEvent e) {   
				repaint();
			}
		});
		this.addWindowListener(new java.awt.event.WindowAdapter() {   
			public void windowClosing(java.awt.event.WindowEvent e) {    
				// Closing the window ends the whole program, whether or not a port is open.
				System.exit(0);
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane(), BorderLayout.WEST);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
			jContentPane.add(getJPanel2(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTextArea());
			// This runs inside initialize after setSize, so the preferred size is the 884x498
			// frame size; in the WEST slot BorderLayout uses only its width.
			jScrollPane.setPreferredSize(new Dimension(getWidth(),getHeight()));
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
		}
		return jTextArea;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("FromTextField");
			jButton.addActionListener(new java.awt.event.ActionListener() {    
				public void actionPerformed(java.awt.event.ActionEvent e) {
						// Splits the text area on whitespace; each token is parsed as a decimal
						// integer and cast to byte, so 200 becomes -56 and 300 becomes 44.
						StringTokenizer string_tok = new StringTokenizer(jTextArea.getText());
						String temp_string[] = new String[string_tok.countTokens()];
						// Pads to panel width plus one when there are fewer numbers than the panel
						// width, as the serial and file paths do.
						if(temp_string.length < jPanel.getWidth())
							temp_byte = new byte[jPanel.getWidth()+1];
						else
						temp_byte = new byte[temp_string.length];
						int x=0;
						while(string_tok.hasMoreElements()){
							temp_string[x] = (String) string_tok.nextElement();
							x++;
						}	
					for(int i=0;i<x;i++){						
						// A token that is not an integer makes parseInt throw
						// NumberFormatException, which this listener does not catch, after
						// temp_byte has already been replaced.
						temp_byte[i] = (byte)Integer.parseInt(temp_string[i]);
					}	
					// Here the maxima are set before the values are reset, and the offset maximum
					// is computed for zoom 1.
					jSlider.setMaximum(temp_byte.length/jPanel.getWidth());
					jSlider1.setMaximum(temp_byte.length-jPanel.getWidth());
					jSlider.setValue(1);
					jSlider1.setValue(1);
					offPaint();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			// The 255-pixel height matches the row range that offPaint draws into.
			jPanel.setPreferredSize(new Dimension(400, 255));
		}
		return jPanel;
	}

	public void paint(Graphics g){
		super.paint(g);
		// Draws on the panel's own Graphics after the frame has painted: it fills the trace area,
		// then copies the last off-screen image.
		jPanel.getGraphics().fillRect(0, 0, jPanel.getWidth(), 255);
		jPanel.getGraphics().drawImage(buffImg,0,0,this);
	}
	
	/**
	 * Redraws the trace into buffImg from the current slider values, then requests a repaint,
	 * which happens even when there are no samples yet.
	 */
	private void offPaint(){
		if(temp_byte != null)
		{
			if(buffImg == null) {
				buffImg = new BufferedImage(jPanel.getWidth(), 255, BufferedImage.TYPE_BYTE_INDEXED);	
			}
			Graphics gp = buffImg.getGraphics();
		    // The first segment starts at the top-left corner because lastX and lastY begin at
		    // zero.
		    int lastX = 0;
		    int lastY = 0;
		    int x = 0;
		    int y = 0;
		    gp.setColor(Color.BLACK);
		    gp.fillRect(0, 0, jPanel.getWidth(), 255);
		    gp.setColor(Color.WHITE);
		    int zoom = jSlider.getValue();
		    int offset = jSlider1.getValue();
		    // Draws width*zoom samples starting at offset; a sample's column is its distance from
		    // offset divided by zoom, so at zoom 3 three samples share each column.
		    int count = jPanel.getWidth()*zoom;
		    for(int i=offset;i<(offset+count);i++){		    	
				x = (i-offset)/zoom;
				// Signed bytes map to rows: 0 to 127 draw at rows 0 to 127, and a negative byte b
				// draws at 255+b, so -1 goes to row 254 and -128 to row 127. Rows grow downward.
				if(temp_byte[i] >= 0 )
				 {
					y = Math.abs(temp_byte[i]);
					gp.drawLine(lastX,lastY,x,y);
					lastY=y;
				 }
				 else {
						y = 255 - Math.abs(temp_byte[i]);
						gp.drawLine(lastX,lastY,x,y);
						lastY=y;
					}
				 lastX = x;							
			}
		}
		repaint();	
	}	

	/**
	 * This method initializes jSlider	
	 * 	
	 * @return javax.swing.JSlider	
	 */
	private JSlider getJSlider() {
		if (jSlider == null) {
			jSlider = new JSlider();
			// Zoom slider in samples per pixel column; each source resets its maximum to the
			// length divided by the panel width.
			jSlider.setMinimum(1);
			jSlider.setMaximum(100);
			jSlider.addChangeListener(new javax.swing.event.ChangeListener() {   
				public void stateChanged(javax.swing.event.ChangeEvent e) {
					if(temp_byte != null) {
						// A new zoom resizes the offset range so that offset+width*zoom stays
						// within the buffer; for example, 4000 samples, 400 pixels and zoom 4
						// allow offsets up to 2400.
						jSlider1.setMaximum(temp_byte.length-jPanel.getWidth()*jSlider.getValue());
						offPaint();	
					}
					}
			});
		}
		return jSlider;
	}

	/**
	 * This method initializes jSlider1	
	 * 	
	 * @return javax.swing.JSlider	
	 */
	private JSlider getJSlider1() {
		if (jSlider1 == null) {
			jSlider1 = new JSlider();
			jSlider1.setMinimum(1);
			jSlider1.setMaximum(1);
			jSlider1.setValue(1);
			jSlider1.addChangeListener(new javax.swing.event.ChangeListener() {    
				public void stateChanged(javax.swing.event.ChangeEvent e) {
					if(temp_byte != null) {
						// Redraws only when the offset has moved more than
						// (length/100)*(0.1+zoom/50) since the last redraw; for example, 10000
						// samples at zoom 5 give 100*0.2 = 20 positions. length/100 is integer
						// division, so buffers under 100 samples redraw on any change.
						if((Math.abs(lastState - jSlider1.getValue()))>(temp_byte.length/100)*(0.1+jSlider.getValue()/50.0))
							{
							offPaint();
							lastState = jSlider1.getValue();
							}
						}
					
				}
			});
		}
		return jSlider1;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJPanel(), BorderLayout.CENTER);
			jPanel1.add(getJSlider(), BorderLayout.NORTH);
			jPanel1.add(getJSlider1(), BorderLayout.SOUTH);
		}
		return jPanel1;
	}
	
	/**
	 * Data handler registered by Start; it runs on the thread that delivers port events, not the
	 * Swing event thread.
	 */
	public class commListener implements SerialPortEventListener
   {

	    public void serialEvent(SerialPortEvent event)
      {
	      if(event.getEventType() == SerialPortEvent.DATA_AVAILABLE)
		   {       
			   // Only the first data event of a run stamps the start time.
			   if(serialStart == 0)
				   serialStart = System.currentTimeMillis();
			   byte[] readBuffer = new byte[100];
	       try
			   {
	         int numBytes = 0;
				  // Drains everything available in chunks of up to 100 bytes. This handler appends
				  // to arrayList under its lock, and Stop reads that list under the same lock.
				  while(ins.available() > 0)
	        {
						numBytes = ins.read(readBuffer);

					synchronized(arrayList) {
					for(int i = 0; i < numBytes;i++)
					{
						arrayList.add(Byte.valueOf(readBuffer[i]));
					}	
					}
				  }
				}
		    catch (IOException e) {
				// A read failure shows a dialog and ends draining for this event; later events
				// still read.
				new UniversalDialog("Error", e.toString()).setVisible(true);
				}
	    }
	  }
  }
}
