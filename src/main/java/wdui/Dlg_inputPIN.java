/*
 * Shows a PIN dialog in one of three forms, chosen by the TypeOfPinDlg given to the constructor:
 * one field to verify a PIN, new and confirm fields to set one, or old, new and confirm fields to
 * change one. The constructor sets the title and size, then jbInit builds the fields, places them
 * with absolute bounds, and adds an on-screen keyboard whose keys are typed by onKeyAction into
 * whichever field last gained focus. Pressing OK runs OnOK, which checks lengths and matches,
 * stores the accepted PIN in strPIN and sets exit_state to EXIT_OK. strPIN and exit_state are
 * public, and the ExitStateis methods report the state.
 */
package wdui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import watchdata.swing.i18n.tool.ResourceManager;

/**
 * exit_state goes from EXIT_START to EXIT_OK when OK passes validation, and to EXIT_CANCEL on
 * Cancel or window close. It becomes EXIT_WAITING only through setExitStateToWaiting, and returns
 * to EXIT_START through dismiss or setExitStateToStart.
 */
public class Dlg_inputPIN extends JDialog {
	public static final int EXIT_START = -1;
	public static final int EXIT_OK = 0;
	public static final int EXIT_WAITING = 1;
	public static final int EXIT_CANCEL = 2;
	private static final long serialVersionUID = 173783407162506918L;
	public int exit_state = EXIT_START;
	/**
	 * Length bounds parsed from the resource strings pin.maxlen and pin.minlen; showPasswordError
	 * rejects a field whose length falls outside them, both ends inclusive.
	 */
	private long m_lMaxLen;
	private long m_lMinLen;
	/**
	 * Decides which fields exist, the label texts, the dialog height and which branch of OnOK can
	 * fire.
	 */
	private Wduijava.TypeOfPinDlg m_dlgType;

	JLabel jLabelInputPin = new JLabel("", JLabel.LEFT);
	JLabel jLabelInputPinNew = new JLabel("", JLabel.LEFT);
	JLabel jLabelInputPinConfirm = new JLabel("", JLabel.LEFT);
	/**
	 * A password field stays null when the dialog type does not use it; the null checks in jbInit,
	 * OnOK and showMessageDialog depend on that.
	 */
	JPasswordField PasswordField = null;
	JPasswordField PasswordFieldNew = null;
	JPasswordField PasswordFieldConfirm = null;
	JButton OKButton = new JButton();
	JButton CancelButton = new JButton();
	/**
	 * A single button instance that is the only option in every error JOptionPane; its listener
	 * closes whichever option dialog currently holds it.
	 */
	JButton OptionpaneOKButton = new JButton();
	JLabel jLabelPinLength = new JLabel("", JLabel.LEFT);
	JLabel jLabelPinComplex = new JLabel("", JLabel.LEFT);
	JPanel panelLayout = new JPanel();
	JPanel keyLayout = new JPanel();
	/**
	 * The digits of keynum go onto the keyboard in random order, and the letters of keyeng in the
	 * order given.
	 */
	String keynum = "1234567890";
	String keyeng = "qwertyuiopasdfghjklzxcvbnm";
	/**
	 * randomset holds digit indices already placed; jButtonset holds only the letter buttons,
	 * which are the ones changeCaps relabels.
	 */
	Set<Integer> randomset = new HashSet<Integer>();
	Set<JButton> jButtonset = new HashSet<JButton>();
	Random rd = new Random();
	boolean openKeyBoard = false;
	boolean openKeyBoard1 = false;
	/**
	 * Decides whether onKeyAction types letters in upper or lower case; changeCaps flips it
	 * together with the letter labels.
	 */
	boolean isCaps = false;
	/**
	 * The field the keyboard types into, as one of the FocusGained constants set by each field's
	 * focus listener. It stays -1 until a field gains focus, and until then onKeyAction drops
	 * every key.
	 */
	int focusGained = -1;
	public final static int FocusGained_Old = 0;
	public final static int FocusGained_New = 1;
	public final static int FocusGained_Confirm = 2;
	/**
	 * Labels of the delete-last-character key and the case-toggle key; onKeyAction compares
	 * incoming keys against them.
	 */
	public final static String keyback = "back";
	public final static String keyCaps = "Caps";

	/**
	 * The accepted PIN, written by OnOK: the old field's text in verify form, or the new PIN in
	 * set and change forms.
	 */
	public String strPIN = "";
	/**
	 * Maximum characters per field; it builds each field's document and is checked before every
	 * keyboard append.
	 */
	public static final int limit = 32;
	/**
	 * The password fields in tab order; it drives the focus policy and picks the field focused
	 * when the window is activated.
	 */
	private java.util.List<Component> componentlist = new ArrayList<Component>();
	private ResourceManager rm = ResourceManager.getInstance();
	/**
	 * Self reference for anonymous listeners, where this would mean the listener.
	 */
	private Dlg_inputPIN that;

	public Dlg_inputPIN(JFrame parent, String title, boolean modal, Wduijava.TypeOfPinDlg nType) {
		super(parent, title, modal);
		// Closing the window does not dispose it; the window listener added in jbInit only records
		// EXIT_CANCEL.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		URL url = Dlg_inputPIN.class.getResource("/res/logo.png");
		ImageIcon icon = new ImageIcon(this.getToolkit().getImage(url));
		setIconImage(icon.getImage());

		requestFocus(true);
		setResizable(false);
		// The dialog ends up non-modal whatever the modal argument was, so showing it does not
		// block the caller.
		setModal(false);
		setAlwaysOnTop(true);

		m_dlgType = nType;

		openKeyBoard = false;
		openKeyBoard1 = false;
		isCaps = false;
		focusGained = -1;

		strPIN = "";

		setFocusable(true);
		that = this;
		componentlist = new ArrayList<Component>();
		componentlist.clear();

		// These parses run before the try, so a non-numeric value makes Integer.parseInt throw
		// NumberFormatException out of the constructor.
		m_lMaxLen = Integer.parseInt(rm.getString("pin.maxlen"));
		m_lMinLen = Integer.parseInt(rm.getString("pin.minlen"));
		try {
			if (Wduijava.TypeOfPinDlg.PinDlg_Verify == m_dlgType) // login check
			{
				setTitle(rm.getString("title.PINLoginUser"));
				this.setSize(SwingUtils.DialogCon.SWING_DIALOG_WIDTH, SwingUtils.DialogCon.SWING_DIALOG_HEIGHT);
			} else if (Wduijava.TypeOfPinDlg.PinDlg_Init == m_dlgType) {
				setTitle(rm.getString("title.PINSetUser"));
				this.setSize(SwingUtils.DialogCon.SWING_DIALOG_WIDTH, SwingUtils.DialogCon.SWING_DIALOG_HEIGHT_2);
			} else {
				// Any type other than Verify and Init, meaning Change or ChangeSO, gets the change
				// title and the third height.
				setTitle(rm.getString("title.PINChangeUser"));
				this.setSize(SwingUtils.DialogCon.SWING_DIALOG_WIDTH, SwingUtils.DialogCon.SWING_DIALOG_HEIGHT_3);
			}
			// jbInit must run after setSize, because it grows the dialog from getHeight() when it
			// adds the keyboard.
			jbInit();
		} catch (Exception ex) {
			// A failure while building is only printed, which leaves the dialog partly built.
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the form in order: label texts, the password fields for the type, buttons and
	 * listeners, absolute layout, keyboard, then window and focus handling. Which fields are
	 * non-null afterwards depends only on m_dlgType.
	 */
	private void jbInit() throws Exception {
		OKButton.setFocusPainted(false);
		CancelButton.setFocusPainted(false);
		OptionpaneOKButton.setFocusPainted(false);

		// The set and change forms show the PIN range above the fields, while the verify form
		// shows it below them in jLabelPinComplex.
		if (Wduijava.TypeOfPinDlg.PinDlg_Verify != m_dlgType) {
			// Wrapping the text in html lets the label break long text across lines within its
			// bounds.
			String s1 = "<html>";
			s1 = s1 + rm.getString("label.pinRange");
			s1 = s1 + "</html>";
			jLabelPinLength.setText(s1);

		}

		if (Wduijava.TypeOfPinDlg.PinDlg_Verify == m_dlgType) // login check
		{
			jLabelInputPin.setText(rm.getString("label.inputpin"));

			String s = "<html>";
			s = s + rm.getString("label.pinRange");
			s = s + "</html>";
			jLabelPinComplex.setText(s);
		} else if (Wduijava.TypeOfPinDlg.PinDlg_Init == m_dlgType) {
			jLabelInputPinNew.setText(rm.getString("label.inputpinSet"));
			jLabelInputPinConfirm.setText(rm.getString("label.inputpinSetConfirm"));

			String s = "<html>";
			s = s + rm.getString("label.pinComplex");
			s = s + "</html>";
			jLabelPinComplex.setText(s);
		} else if (Wduijava.TypeOfPinDlg.PinDlg_Change == m_dlgType
				|| Wduijava.TypeOfPinDlg.PinDlg_ChangeSO == m_dlgType) {
			jLabelInputPin.setText(rm.getString("label.inputpinChangeOld"));
			jLabelInputPinNew.setText(rm.getString("label.inputpinChangeNew"));
			jLabelInputPinConfirm.setText(rm.getString("label.inputpinChangeConfirm"));
			String s = "<html>";
			s = s + rm.getString("label.pinComplex");
			s = s + "</html>";
			jLabelPinComplex.setText(s);
		}

		// 控件定义
		if (Wduijava.TypeOfPinDlg.PinDlg_Verify == m_dlgType) // login check
		{
			// The 13 columns are only a width hint; setBounds later fixes the real size under the
			// null layout.
			PasswordField = new JPasswordField(13);
			PasswordField.enableInputMethods(false);
			PasswordField.setMinimumSize(new Dimension(100, 22));
			PasswordField.setPreferredSize(new Dimension(100, 22));
			// The order of adding to componentlist is the tab order and decides which field is
			// focused first.
			componentlist.add(PasswordField);
		} else if (Wduijava.TypeOfPinDlg.PinDlg_Init == m_dlgType) {
			PasswordFieldNew = new JPasswordField(13);
			PasswordFieldConfirm = new JPasswordField(13);

			PasswordFieldNew.enableInputMethods(false);
			PasswordFieldNew.setMinimumSize(new Dimension(100, 22));
			PasswordFieldNew.setPreferredSize(new Dimension(100, 22));

			PasswordFieldConfirm.enableInputMethods(false);
			PasswordFieldConfirm.setMinimumSize(new Dimension(100, 22));
			PasswordFieldConfirm.setPreferredSize(new Dimension(100, 22));
			componentlist.add(PasswordFieldNew);
			componentlist.add(PasswordFieldConfirm);
		}
		else if (Wduijava.TypeOfPinDlg.PinDlg_Change == m_dlgType
				|| Wduijava.TypeOfPinDlg.PinDlg_ChangeSO == m_dlgType) {
			PasswordField = new JPasswordField(13);
			PasswordField.enableInputMethods(false);
			PasswordFieldNew = new JPasswordField(13);
			PasswordFieldConfirm = new JPasswordField(13);

			PasswordFieldNew.enableInputMethods(false);
			PasswordFieldNew.setMinimumSize(new Dimension(100, 22));
			PasswordFieldNew.setPreferredSize(new Dimension(100, 22));

			PasswordFieldConfirm.enableInputMethods(false);
			PasswordFieldConfirm.setMinimumSize(new Dimension(100, 22));
			PasswordFieldConfirm.setPreferredSize(new Dimension(100, 22));
			componentlist.add(PasswordField);
			componentlist.add(PasswordFieldNew);
			componentlist.add(PasswordFieldConfirm);
		}

		OKButton.setText(rm.getString("btn.ok"));
		OKButton.addActionListener(new Dlg_inputPIN_OKButton_actionAdapter(this));

		OptionpaneOKButton.setText(rm.getString("btn.ok"));
		OptionpaneOKButton.addActionListener(new Optionpane_OKButton_actionAdapter(this));

		CancelButton.setText(rm.getString("btn.cancel"));
		CancelButton.addActionListener(new Dlg_inputPIN_CancelButton_actionAdapter(this));

		if (PasswordField != null) {
			// Each focus listener only records which field the keyboard targets. Losing focus
			// leaves that target unchanged, so clicking a keyboard button keeps typing into the
			// last field.
			PasswordField.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					focusGained = FocusGained_Old;
				}

				@Override
				public void focusLost(FocusEvent e) {

				}
			});

			// Each field gets its own JTextLimit document built from limit, replacing the default
			// one.
			PasswordField.setDocument(new JTextLimit(limit));
		}

		if (PasswordFieldNew != null) {
			PasswordFieldNew.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					focusGained = FocusGained_New;
				}

				@Override
				public void focusLost(FocusEvent e) {

				}
			});

			PasswordFieldNew.setDocument(new JTextLimit(limit));
		}

		if (PasswordFieldConfirm != null) {
			PasswordFieldConfirm.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					focusGained = FocusGained_Confirm;
				}

				@Override
				public void focusLost(FocusEvent e) {

				}
			});

			PasswordFieldConfirm.setDocument(new JTextLimit(limit));
		}

		// Pixel constants for the null layout; every y below is built from nTop stepping by
		// multiples of nNewLine.
		int nPasswordFieldLeft = 170;
		int nLeft = 20;
		int nTop = 20;
		int nLenlabel = 410;
		int nOKleHeight = SwingUtils.ButtonCon.SWING_BUTTON_HEIGHT;
		int nOKPaddingLeft = 30;
		int nOKPaddingRight = 100;
		int nButtonWidth = SwingUtils.ButtonCon.SWING_BUTTON_WIDTH;
		int nButtonHeight = 10;
		int nNewLine = 20;
		int nwin = SwingUtils.DialogCon.SWING_DIALOG_WIDTH;
		int PasswordFieldWidth = SwingUtils.EditViewCon.SWING_INPUT_WIDTH;
		int nCur = (nwin - (nPasswordFieldLeft + PasswordFieldWidth)) / 2;
		int nX = 0;
		int nY = 0;
		// With a null layout each component needs an explicit setBounds, or it keeps a zero size.
		panelLayout.setLayout(null);

		jLabelPinLength.setBounds(nLeft, nTop, nLenlabel, 3 * nNewLine / 2);
		jLabelPinLength.setVerticalAlignment(SwingConstants.TOP);
		panelLayout.add(jLabelPinLength);

		if (Wduijava.TypeOfPinDlg.PinDlg_Verify == m_dlgType) // login check
		{
			nTop = 25;
			jLabelInputPin.setBounds(nLeft, nTop - 5, SwingUtils.LabelCon.SWING_LABEL_WIDTH, 3 * nNewLine / 2);
			panelLayout.add(jLabelInputPin);

			// The verify form places its field 2 * nLeft further right than the other forms, at x
			// = 170 + 40 = 210.
			PasswordField.setBounds(nPasswordFieldLeft + 2 * nLeft, nTop, PasswordFieldWidth, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
			panelLayout.add(PasswordField);

			// Rows: label at 20, field at 25, complexity text at 25 + 40 = 65, and then nTop = 85
			// feeds the button row.
			nTop = nTop + 2 * nNewLine;
			jLabelPinComplex.setBounds(nLeft, nTop, nLenlabel, 3 * nNewLine);
			jLabelPinComplex.setVerticalAlignment(SwingConstants.TOP);
			panelLayout.add(jLabelPinComplex);

			nTop = nTop + nNewLine;
			// Buttons sit halfway between nTop and the dialog height, raised by 15 pixels; with
			// nTop 85, nY = 85 + (SWING_DIALOG_HEIGHT - 85) / 2 - 15.
			nY = nTop + (SwingUtils.DialogCon.SWING_DIALOG_HEIGHT - nTop) / 2 - 15;
			// nX = 2 * 100 + 20 = 220 in every form, so the buttons have the same x positions in
			// all three.
			nX = 2 * nOKPaddingRight + nLeft;
		} else if (Wduijava.TypeOfPinDlg.PinDlg_Init == m_dlgType) {
			// Rows step by 7 * 20 / 4 = 35: new at 55, confirm at 90, and the text at 90 + 40 =
			// 130.
			nTop = nTop + 7 * nNewLine / 4;
			jLabelInputPinNew.setBounds(nLeft, nTop, SwingUtils.LabelCon.SWING_LABEL_WIDTH, 3 * nNewLine / 2);
			panelLayout.add(jLabelInputPinNew);

			PasswordFieldNew.setBounds(nPasswordFieldLeft, nTop, PasswordFieldWidth, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
			panelLayout.add(PasswordFieldNew);
			nTop = nTop + 7 * nNewLine / 4;
			jLabelInputPinConfirm.setBounds(nLeft, nTop, SwingUtils.LabelCon.SWING_LABEL_WIDTH, 3 * nNewLine / 2);

			panelLayout.add(jLabelInputPinConfirm);
			PasswordFieldConfirm.setBounds(nPasswordFieldLeft, nTop, PasswordFieldWidth, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
			panelLayout.add(PasswordFieldConfirm);
			nCur = (nwin - (nPasswordFieldLeft + PasswordFieldWidth)) / 2;
			nCur = nPasswordFieldLeft + PasswordFieldWidth + nCur - nButtonWidth / 2;

			nTop = nTop + 2 * nNewLine;
			jLabelPinComplex.setBounds(nLeft, nTop, nLenlabel, 3 * nNewLine);
			jLabelPinComplex.setVerticalAlignment(SwingConstants.TOP);
			panelLayout.add(jLabelPinComplex);

			nY = nTop + (SwingUtils.DialogCon.SWING_DIALOG_HEIGHT_2 - nTop) / 2 - 15;
			nX = 2 * nOKPaddingRight + nLeft;
		}
		else if (Wduijava.TypeOfPinDlg.PinDlg_Change == m_dlgType
				|| Wduijava.TypeOfPinDlg.PinDlg_ChangeSO == m_dlgType) {
			// Change forms start lower, at 65, to clear the range label: rows at 65, 100 and 135,
			// with the text at 135 + 40 + 10 = 185.
			nTop = 65;
			jLabelInputPin.setBounds(nLeft, nTop, SwingUtils.LabelCon.SWING_LABEL_WIDTH, 3 * nNewLine / 2);
			panelLayout.add(jLabelInputPin);
			PasswordField.setBounds(nPasswordFieldLeft, nTop, PasswordFieldWidth, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
			panelLayout.add(PasswordField);

			nTop = nTop + 7 * nNewLine / 4;
			jLabelInputPinNew.setBounds(nLeft, nTop, SwingUtils.LabelCon.SWING_LABEL_WIDTH, 3 * nNewLine / 2);
			panelLayout.add(jLabelInputPinNew);
			PasswordFieldNew.setBounds(nPasswordFieldLeft, nTop, PasswordFieldWidth, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
			panelLayout.add(PasswordFieldNew);

			nTop = nTop + 7 * nNewLine / 4;
			jLabelInputPinConfirm.setBounds(nLeft, nTop, SwingUtils.LabelCon.SWING_LABEL_WIDTH, 3 * nNewLine / 2);
			panelLayout.add(jLabelInputPinConfirm);
			PasswordFieldConfirm.setBounds(nPasswordFieldLeft, nTop, PasswordFieldWidth, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
			panelLayout.add(PasswordFieldConfirm);
			nTop = nTop + 2 * nNewLine + nNewLine / 2;
			jLabelPinComplex.setBounds(nLeft, nTop, nLenlabel, 3 * nNewLine);
			jLabelPinComplex.setVerticalAlignment(SwingConstants.TOP);
			panelLayout.add(jLabelPinComplex);

			nY = nTop + (SwingUtils.DialogCon.SWING_DIALOG_HEIGHT_3 - nTop) / 2 - 15;
			nX = 2 * nOKPaddingRight + nLeft;
		}

		// OK x = 220 - 100 - nButtonWidth = 120 - nButtonWidth and Cancel x = 220 + 30 + 60 = 310,
		// both at y = nY - 10.
		OKButton.setBounds(nX - nOKPaddingRight - nButtonWidth, nY - nButtonHeight, nButtonWidth, nOKleHeight);
		panelLayout.add(OKButton);
		CancelButton.setBounds(nX + nOKPaddingLeft + 60, nY - nButtonHeight, nButtonWidth, nOKleHeight);
		panelLayout.add(CancelButton);

		panelLayout.setFocusable(false);
		getContentPane().add(panelLayout);

		// On-screen keyboard under the fields: the digits in a random order, the letters, back and
		// Caps. The dialog grows by its height, so nothing above it moves.
		if (componentlist.size() > 0) {
			// A GridLayout with 0 rows fixes the column count to the number of key widths that fit
			// in the dialog width, and adds rows as needed for the 38 keys.
			keyLayout.setLayout(new GridLayout(0, nwin / SwingUtils.ButtonCon.SWING_KEYBOARD_WIDTH));
			// Draws random indices until all ten are used; add returns false on a repeat, so each
			// digit is added exactly once, in the order drawn.
			while (randomset.size() < keynum.length()) {
				int i = rd.nextInt(keynum.length());
				if (randomset.add(i)) {
					addKey(keynum.substring(i, i + 1));
				}
			}
			for (int i = 0; i < keyeng.length(); i++) {
				// Only letter buttons go into jButtonset, so Caps relabels the letters and leaves
				// the digits, back and Caps unchanged.
				jButtonset.add(addKey(keyeng.substring(i, i + 1)));
			}
			addKey(keyback);
			addKey(keyCaps);
			getContentPane().add(keyLayout, BorderLayout.SOUTH);
			setSize(getWidth(), getHeight() + keyLayout.getPreferredSize().height);
		}

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Because of DO_NOTHING_ON_CLOSE the dialog stays up after this until something
				// disposes it.
				exit_state = EXIT_CANCEL;
				super.windowClosing(e);
			}

			public void windowActivated(WindowEvent e) {
				// 窗口激活时，将焦点交给第一个输入框
				if (componentlist != null && componentlist.size() > 0) {
					componentlist.get(0).requestFocus();
				}
			}
		});

		if (componentlist != null && componentlist.size() > 0) {
			// 自定义的焦点跳转机制
			setFocusTraversalPolicy(new FocusTraversalPolicy() {
				@Override
				public Component getComponentAfter(Container aContainer, Component aComponent) {
					// indexOf gives -1 for a component outside the list, and (-1 + 1) % size then
					// returns the first field; from the last field the index wraps to 0.
					return componentlist.get((componentlist.indexOf(aComponent) + 1) % componentlist.size());
				}

				@Override
				public Component getComponentBefore(Container aContainer, Component aComponent) {
					// Adding size before % keeps the index non-negative, so moving back from the
					// first field goes to the last, for example (0 - 1 + 3) % 3 = 2.
					return componentlist
							.get((componentlist.indexOf(aComponent) - 1 + componentlist.size()) % componentlist.size());
				}

				@Override
				public Component getDefaultComponent(Container aContainer) {
					return componentlist.get(0);
				}

				@Override
				public Component getFirstComponent(Container aContainer) {
					return componentlist.get(0);
				}

				@Override
				public Component getLastComponent(Container aContainer) {
					return componentlist.get(componentlist.size() - 1);
				}
			});
		}
	}

	/**
	 * Makes one fixed-size keyboard button with no margin and attaches a KeyBoardListener that
	 * carries this dialog and the key text. It returns the button so the letter keys can be kept
	 * in jButtonset.
	 */
	private JButton addKey(String key) {
		JButton button = new JButton(key);
		button.setPreferredSize(new Dimension(SwingUtils.ButtonCon.SWING_KEYBOARD_WIDTH,
				SwingUtils.ButtonCon.SWING_KEYBOARD_HEIGHT));
		button.setFont(SwingUtils.font);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setFocusPainted(false);
		button.addActionListener(new KeyBoardListener(this, key));
		keyLayout.add(button);
		return button;
	}

	public Wduijava.TypeOfPinDlg getPinDlgType() {
		return m_dlgType;
	}

	/**
	 * These package-private accessors only read or write exit_state and never close the dialog.
	 */
	int getCurrentState() {
		return exit_state;
	}

	void setExitStateToWaiting() {
		exit_state = EXIT_WAITING;
	}

	boolean ExitStateisWaiting() {
		if (EXIT_WAITING == exit_state) {
			return true;
		}
		return false;
	}

	void setExitStateToStart() {
		exit_state = EXIT_START;
	}

	boolean ExitStateisStart() {
		if (EXIT_START == exit_state) {
			return true;
		}
		return false;
	}

	boolean ExitStateisOK() {
		if (exit_state == EXIT_OK) {
			return true;
		}
		return false;
	}

	boolean ExitStateisCancel() {
		if (EXIT_CANCEL == exit_state) {
			return true;
		}
		return false;
	}

	/**
	 * exit_state changes only when OnOK accepts; on failure the dialog stays open and the state is
	 * unchanged.
	 */
	void OKButton_actionPerformed(ActionEvent e) {
		if (OnOK()) {
			exit_state = EXIT_OK;
		}
	}

	void OptionpaneOKButton_actionPerformed(ActionEvent e) {
		// The button sits inside the option dialog, so its window ancestor is that dialog. After
		// closing it, this dialog takes focus back and is set on top again.
		Window window = SwingUtilities.getWindowAncestor(OptionpaneOKButton);
		window.dispose();

		requestFocus();
		requestFocusInWindow();
		setAlwaysOnTop(true);
	}

	/**
	 * Closes without recording a result: exit_state goes back to EXIT_START, whereas Cancel
	 * records EXIT_CANCEL.
	 */
	void dismiss() {
		exit_state = EXIT_START;
		dispose();
	}

	void CancelButton_actionPerformed(ActionEvent e) {
		exit_state = EXIT_CANCEL;
		dispose();
	}

	/**
	 * Recenters on the screen from the current size on every call, including setVisible(false), so
	 * the size must be final before the dialog is shown.
	 */
	public void setVisible(boolean b) {
		Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
		Dimension screenSize = kit.getScreenSize(); // 获取屏幕的尺寸
		int width = screenSize.width; // 获取屏幕的宽
		int height = screenSize.height; // 获取屏幕的高
		int x = (width - this.getWidth()) / 2;
		int y = (height - this.getHeight()) / 2;
		this.setLocation(x, y); // 设置窗口坐标

		super.setVisible(b);
	}

	/**
	 * Handles one keyboard key: Caps only toggles the case, back removes the last character, and
	 * any other key is appended to the field named by focusGained, up to limit characters.
	 */
	public void onKeyAction(String key) {
		if (key.equals(keyCaps)) {
			changeCaps();

			return;
		}

		// Case is applied before the back check, so back can arrive as back or BACK, which is why
		// both are compared below; digits are unchanged by case.
		if (isCaps) {
			key = key.toUpperCase();
		} else {
			key = key.toLowerCase();
		}

		// focusGained = -1 matches no branch, so keys pressed before any field has gained focus
		// are dropped.
		if (focusGained == FocusGained_Old) {
			StringBuilder sb = new StringBuilder(String.valueOf(PasswordField.getPassword()));
			if (key.equals(keyback.toLowerCase()) || key.equals(keyback.toUpperCase())) {
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
			} else {
				// At 32 characters the key is ignored, while back still works.
				if (sb.length() >= limit) {
					return;
				}
				sb.append(key);
			}

			// The field is rebuilt from its full text plus the key, so keyboard input always lands
			// at the end whatever the caret position.
			PasswordField.setText(sb.toString());
		} else if (focusGained == FocusGained_New) {
			StringBuilder sb = new StringBuilder(String.valueOf(PasswordFieldNew.getPassword()));
			if (key.equals(keyback.toLowerCase()) || key.equals(keyback.toUpperCase())) {
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
			} else {
				if (sb.length() >= limit) {
					return;
				}
				sb.append(key);
			}

			PasswordFieldNew.setText(sb.toString());
		} else if (focusGained == FocusGained_Confirm) {
			StringBuilder sb = new StringBuilder(String.valueOf(PasswordFieldConfirm.getPassword()));
			if (key.equals(keyback.toLowerCase()) || key.equals(keyback.toUpperCase())) {
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
			} else {
				if (sb.length() >= limit) {
					return;
				}
				sb.append(key);
			}

			PasswordFieldConfirm.setText(sb.toString());
		}
	}

	/**
	 * Flips isCaps and relabels each letter button to match, so the labels show the case
	 * onKeyAction will type.
	 */
	private void changeCaps() {
		if (isCaps) {
			Iterator<JButton> iterator = jButtonset.iterator();
			while (iterator.hasNext()) {
				JButton jb = iterator.next();
				jb.setText(jb.getText().toLowerCase());
			}

			isCaps = false;
		} else {
			Iterator<JButton> iterator = jButtonset.iterator();
			while (iterator.hasNext()) {
				JButton jb = iterator.next();
				jb.setText(jb.getText().toUpperCase());
			}

			isCaps = true;
		}
	}

	/**
	 * Validates in two stages. First each existing field's length is checked against the min and
	 * max bounds, stopping at the first failure; then the combination of filled fields is checked.
	 * Returns false after showing an error and clearing the offending fields, and true with strPIN
	 * set otherwise.
	 */
	private boolean OnOK() {
		char passwo[] = null;
		char passwn[] = null;
		char passwc[] = null;
		boolean show;
		String passwordold = "";
		String passwordnew = "";
		String passwordnconfirm = "";

		if (PasswordField != null) {
			passwo = PasswordField.getPassword();
			show = showPasswordError(PasswordField, passwo);
			if (show) {
				PasswordField.setText("");
				return false;
			}
		}

		if (PasswordFieldNew != null) {
			passwn = PasswordFieldNew.getPassword();
			show = showPasswordError(PasswordFieldNew, passwn);
			if (show) {
				PasswordFieldNew.setText("");
				return false;
			}
		}

		if (PasswordFieldConfirm != null) {
			passwc = PasswordFieldConfirm.getPassword();
			show = showPasswordError(PasswordFieldConfirm, passwc);
			if (show) {
				PasswordFieldConfirm.setText("");
				return false;
			}
		}

		// Empty or absent fields become empty strings, so the three cases below can tell the forms
		// apart by which strings are filled.
		if (passwo != null && passwo.length > 0) {
			passwordold = new String(passwo);
		}

		if (passwn != null && passwn.length > 0) {
			passwordnew = new String(passwn);
		}

		if (passwc != null && passwc.length > 0) {
			passwordnconfirm = new String(passwc);
		}

		// Only the old field is filled, as in the verify form, and the PIN is taken as typed.
		if (!passwordold.isEmpty() && passwordnew.isEmpty() && passwordnconfirm.isEmpty()) {
			strPIN = passwordold;
		}

		// New and confirm are filled without old, as in the set form, and they must match; for
		// example 1234 against 1243 clears both fields and shows pin.error.newcon.
		if (passwordold.isEmpty() && !passwordnew.isEmpty() && !passwordnconfirm.isEmpty()) {
			if (!passwordnew.equals(passwordnconfirm)) {
				PasswordFieldNew.setText("");
				PasswordFieldConfirm.setText("");

				showPasswordError(rm.getString("pin.error.newcon"));
				return false;
			}

			strPIN = passwordnew;
		}

		// All three are filled, as in the change form: the new PIN must first differ from the old
		// one and then match the confirmation.
		if (!passwordold.isEmpty() && !passwordnew.isEmpty() && !passwordnconfirm.isEmpty()) {
			if (passwordnew.equals(passwordold)) {
				PasswordFieldNew.setText("");
				PasswordField.setText("");

				showPasswordError(rm.getString("pin.error.newold"));
				return false;
			}

			if (!passwordnew.equals(passwordnconfirm)) {
				PasswordFieldNew.setText("");
				PasswordFieldConfirm.setText("");

				showPasswordError(rm.getString("pin.error.newcon"));
				return false;
			}

			strPIN = passwordnew;
		}

		return true;
	}

	/**
	 * Shows the message in an error box whose only option is OptionpaneOKButton; that button's
	 * action handler closes the box.
	 */
	private void showPasswordError(String message) {
		JOptionPane.showOptionDialog(this, message, rm.getString("pin.error.title"),
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
				new JButton[] { OptionpaneOKButton }, OptionpaneOKButton);
	}

	/**
	 * Returns true, after an error box and clearing the field, when the length is outside min..max
	 * inclusive. If the bounds were 6 and 16, lengths of 5 or 17 would fail and 6 to 16 would
	 * pass.
	 */
	private boolean showPasswordError(JPasswordField jPasswordField, char[] passw) {
		if ((passw.length < m_lMinLen) || (passw.length > m_lMaxLen)) {
			JOptionPane.showOptionDialog(this, rm.getString("label.pinRange"), rm.getString("label.pinlength"),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
					new JButton[] { OptionpaneOKButton }, OptionpaneOKButton);

			jPasswordField.setText(null);
			return true;
		}

		return false;
	}

	/**
	 * Only REQ_PIN_Retry is handled: every present field is cleared and dMsgs is shown. Its OK
	 * listener disposes it and gives focus back to this dialog through that, since this inside the
	 * listener means the listener.
	 */
	public void showMessageDialog(Wduijava.reqType reqval, final Dlg_message dMsgs) {
		switch (reqval) {

		case REQ_PIN_Retry:
			if (PasswordField != null) {
				PasswordField.setText("");
			}

			if (PasswordFieldNew != null) {
				PasswordFieldNew.setText("");
			}

			if (PasswordFieldConfirm != null) {
				PasswordFieldConfirm.setText("");
			}

			dMsgs.thirdshow(new Dlg_message.onOKClickListener() {

				@Override
				public void onClick() {
					dMsgs.dispose();

					that.requestFocus();
					that.requestFocusInWindow();
					that.setAlwaysOnTop(true);
				}
			});
			break;
		default:
			break;
		}
	}
}
