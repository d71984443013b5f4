/*
 * Shows a dialog with localized OK and Cancel buttons and, through addItemEdit, labelled text
 * fields that are each tied to a lookup key. showEditKeyName adds the single key-name field and
 * shows the dialog. Pressing OK copies that field's trimmed text into usbkeyname, records EXIT_OK
 * and disposes the dialog, while Cancel records EXIT_CANCEL. Callers read the outcome through the
 * exit-state methods and usbkeyname, which stays empty unless OK was pressed.
 */
package wdui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import watchdata.swing.i18n.tool.ResourceManager;

/**
 * 功能：编辑界面
 */
public class Dlg_editItemView extends JDialog
{

	public final static int EXIT_START = -1;
	public final static int EXIT_OK = 0;
	public final static int EXIT_WAITING = 1;
	public final static int EXIT_CANCEL = 2;
	private JButton OKButton;
	private JButton CancelButton;
	private int exit_state = EXIT_START;

	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Maps each added text field to its key; getItemEditMessage searches it by value to find the
	 * field.
	 */
	private Map<JTextField, String> labelkeymap = new HashMap<JTextField, String>();

	public String usbkeyname = "";

	private static final String usbkeyname_key = "usbkeyname";

	public Dlg_editItemView()
	{
		this(400, 160);
	}

	/**
	 * Lays out with absolute positions taken from the given size. With the default 400 by 160, x
	 * becomes 200 and y 85, so OK ends 15 pixels left of centre and Cancel starts 15 pixels right
	 * of it.
	 */
	public Dlg_editItemView(int x, int y)
	{
		setLayout(null);

		URL url = Dlg_editItemView.class.getResource("/res/logo.png");
		this.setIconImage(new ImageIcon(this.getToolkit().getImage(url)).getImage());
		this.setSize(x, y);
		this.setLocationRelativeTo(null);
		setResizable(false);
		OKButton = new JButton();// 添加确认
		OKButton.setFont(SwingUtils.font);
		CancelButton = new JButton();// 取消按钮
		CancelButton.setFont(SwingUtils.font);
		x = x / 2;
		y = getHeight() - 75;
		OKButton.setBounds(x - 15 - SwingUtils.ButtonCon.SWING_BUTTON_WIDTH, y, SwingUtils.ButtonCon.SWING_BUTTON_WIDTH, SwingUtils.ButtonCon.SWING_BUTTON_HEIGHT);
		OKButton.setFocusPainted(false);
		CancelButton.setBounds(x + 15, y, SwingUtils.ButtonCon.SWING_BUTTON_WIDTH, SwingUtils.ButtonCon.SWING_BUTTON_HEIGHT);
		CancelButton.setFocusPainted(false);

		OKButton.setText(rm.getString("btn.ok"));
		OKButton.addActionListener(new Dlg_editKeyName_OKButton_actionAdapter(this));
		CancelButton.setText(rm.getString("btn.cancel"));
		CancelButton.addActionListener(new Dlg_editKeyName_CancelButton_actionAdapter(this));

		this.add(OKButton);
		this.add(CancelButton);

	}

	// 编辑key name的接口
	public void showEditKeyName()
	{
		setTitle(rm.getString("label.keyname.title"));
		// 加载显示key name
		addItemEdit(rm.getString("label.keyname"), usbkeyname_key);
		setVisible(true);
	}

	// 定义接口，添加一个标签
	public void addItemEdit(String labelvalue, String labelkey)
	{
		JTextField textField = new JTextField();
		textField.setFont(SwingUtils.font);
		JLabel label = new JLabel("General", JLabel.LEFT);
		label.setFont(SwingUtils.font);
		// The label and field sit halfway down the area above the buttons: with a height of 160, y
		// is (160 - 100) / 2 = 30, and the field starts at x 125 after the 100-pixel label. Every
		// item added gets these same coordinates.
		int y = getHeight() - 100;
		y = y / 2;
		int x = 25;
		label.setBounds(x, y, 100, 25);
		add(label);
		x = x + 100;
		textField.setBounds(x, y, SwingUtils.EditViewCon.SWING_INPUT_WIDTH, SwingUtils.EditViewCon.SWING_INPUT_HEIGHT);
		add(textField);

		label.setText(labelvalue);
		labelkeymap.put(textField, labelkey);
	}

	/**
	 * Returns the trimmed text of the field mapped to key, or an empty string when no field has
	 * that key; the loop stops at the first field whose key matches.
	 */
	public String getItemEditMessage(String key)
	{
		JTextField jTextField = null;
		if (labelkeymap != null && labelkeymap.containsValue(key))
		{
			Set<JTextField> JTextFieldset = labelkeymap.keySet();
			if (JTextFieldset != null && !JTextFieldset.isEmpty())
			{
				Iterator<JTextField> iterator = JTextFieldset.iterator();
				while (iterator.hasNext())
				{
					jTextField = iterator.next();
					if (labelkeymap.get(jTextField).equals(key))
					{
						break;
					}
				}
			}
		}

		if (jTextField != null)
		{
			return jTextField.getText().trim();
		}
		return "";
	}

	public void setMessageContext(String title)
	{
		setTitle(title);
	}

	void cancel()
	{
		exit_state = EXIT_CANCEL;
		this.dispose();
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		// The result is stored before the state turns to EXIT_OK, so a caller that sees EXIT_OK
		// finds usbkeyname already set.
		toOk();
		exit_state = EXIT_OK;
		this.dispose();
	}

	private void toOk()
	{
		usbkeyname = getItemEditMessage(usbkeyname_key);// 读取输入的key name
	}

	class Dlg_editKeyName_OKButton_actionAdapter implements ActionListener
	{
		// 确认键
		Dlg_editItemView adaptee;

		Dlg_editKeyName_OKButton_actionAdapter(Dlg_editItemView adaptee)
		{
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e)
		{
			adaptee.OKButton_actionPerformed(e);
		}
	}

	class Dlg_editKeyName_CancelButton_actionAdapter implements ActionListener
	{
		// 取消键
		Dlg_editItemView adaptee;

		Dlg_editKeyName_CancelButton_actionAdapter(Dlg_editItemView adaptee)
		{
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e)
		{
			adaptee.CancelButton_actionPerformed(e);
		}
	}

	int getExitState()
	{
		return exit_state;
	}

	/**
	 * Public entry for the Cancel adapter; it leaves usbkeyname unchanged.
	 */
	public void CancelButton_actionPerformed(ActionEvent e)
	{

		cancel();
	}

	boolean exitStateisOK()
	{
		if (exit_state == EXIT_OK)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean exitStateisStart()
	{
		if (EXIT_START == exit_state)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	void setExitStateToStart()
	{
		exit_state = EXIT_START;
	}

	boolean exitStateisCancel()
	{
		if (EXIT_CANCEL == exit_state)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
