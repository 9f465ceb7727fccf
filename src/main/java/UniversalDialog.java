import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that shows a single message text in a label.
 */
public class UniversalDialog extends JDialog {
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private String message;
	/**
	 * The constructor which creates a dialog frame with a label, the parameters can be text
	 * @param title
	 * @param message
	 */
	public UniversalDialog(String title,String message) {
		super();
		// Must be set before initialize, because getJContentPane reads it for the label.
		this.message = message;
		initialize(title);
	}

	/**
	 * This method initializes this
	 * 
  */
	private void initialize(String title) {
		this.setSize(300, 200);
		this.setContentPane(getJContentPane());
		this.setTitle(title);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 *
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabel = new JLabel();
			jLabel.setText(message);
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(jLabel, BorderLayout.CENTER);
		}
		return jContentPane;
	}
}
