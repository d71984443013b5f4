/*
 * Wraps a modal, always-on-top JDialog that shows an HTML-wrapped message with one localized OK
 * button placed left, centre or right. show and thirdshow set the state to EXIT_WAITING, centre
 * the dialog on screen and block until it closes. In plain mode OK records EXIT_OK and disposes
 * the dialog. In thirdshow mode OK records EXIT_START and hands control to the supplied listener
 * without closing, and it closes only when no listener was given. Pressing Enter on the OK button
 * takes the same path as a click.
 */
package wdui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import watchdata.swing.i18n.tool.ResourceManager;

/**
 * 功能：显示提示信息。
 * 
 */
public class Dlg_message
{

	public final static int EXIT_START = -1;
	public final static int EXIT_OK = 0;
	public final static int EXIT_WAITING = 1;
	public final static int EXIT_CANCEL = 2;

	JDialog Msgdlg;
	JLabel Message;
	JButton OKButton;
	/**
	 * True while shown through thirdshow; it decides what OK does.
	 */
	boolean thirdshow = false;
	int exit_state = EXIT_START;
	onOKClickListener listener;

	public interface ButtonGeneral
	{
		public final static int LEFT = 0;
		public final static int CENTER = 1;
		public final static int RIGHT = 2;
	}
	
	public Dlg_message(JDialog jframe)
	{		
		this(jframe,ButtonGeneral.CENTER);
	}

	public Dlg_message()
	{
		this(null,ButtonGeneral.CENTER);
	}

	public Dlg_message(JDialog jframe, int general)
	{
		// Created non-modal and then made modal before showing, so setVisible(true) in show and
		// thirdshow blocks the caller until the dialog is disposed.
		Msgdlg = new JDialog(jframe,false);
		URL url = Dlg_message.class.getResource("/res/logo.png");
		Msgdlg.setIconImage(new ImageIcon(Msgdlg.getToolkit().getImage(url)).getImage());
		Msgdlg.setResizable(false);
		Msgdlg.setModal(true);
		Msgdlg.setSize(SwingUtils.DialogCon.SWING_DIALOG_WIDTH_MIN, SwingUtils.DialogCon.SWING_DIALOG_HEIGHT_MIN);
		Msgdlg.setLocationRelativeTo(jframe);
		Msgdlg.setAlwaysOnTop(true);
		Message = new JLabel("General",JLabel.CENTER);
		OKButton = new JButton();
		ResourceManager rm = ResourceManager.getInstance();
		Msgdlg.setLayout(null);
		Message.setBounds(15, -10, 360, 80);
		Msgdlg.add(Message);
		int y = 60;
		int x = 40;
		// For a dialog width W, CENTER places the button at W / 2 - 50 and RIGHT leaves a 40-pixel
		// right margin. Any value other than the three constants keeps x at 40, as LEFT does.
		if(general == ButtonGeneral.CENTER)
		{
			x = Msgdlg.getWidth()/2 - 50;
		}else if(general == ButtonGeneral.LEFT)
		{
			x = 40;
		}
		else if(general == ButtonGeneral.RIGHT)
		{
			x = Msgdlg.getWidth() - SwingUtils.ButtonCon.SWING_BUTTON_WIDTH -40;
		}
		
		OKButton.setBounds(x, y, SwingUtils.ButtonCon.SWING_BUTTON_WIDTH, SwingUtils.ButtonCon.SWING_BUTTON_HEIGHT);
		OKButton.setFocusPainted(false);
		Msgdlg.add(OKButton);
		OKButton.setText(rm.getString("btn.ok"));
		OKButton.addActionListener(new Dlg_message_OKButton_actionAdapter(this));
		OKButton.addKeyListener(new KeyListener()
		{
			
			@Override
			public void keyTyped(KeyEvent event)
			{
				
			}
			
			@Override
			public void keyReleased(KeyEvent event)
			{
				
				
			}
			
			@Override
			public void keyPressed(KeyEvent event)
			{
				if(event.getKeyCode() == KeyEvent.VK_ENTER)
				{
					OKButton_actionPerformed(null);
				}
				
			}
		});

	}

	void setMessageContext(String title, String message)
	{
		Msgdlg.setTitle(title);
	    // Text not starting with <html> is wrapped so the JLabel renders it as HTML and can break
	    // long lines, so Done becomes <html>Done</html>; a null message throws
	    // NullPointerException.
	    if(!message.startsWith("<html>"))
	    {
	    	StringBuilder sd = new StringBuilder("<html>");
	    	sd.append(message);
	    	sd.append("</html>");
	    	message = sd.toString();
	    }
		Message.setText(message);
		
	}

	/**
	 * msg_type is accepted but not used, so this behaves the same as the two-argument form.
	 */
	void setMessageContext(String title, String message, int msg_type)
	{
		setMessageContext(title, message);
	}

	void show()
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
	    Dimension screenSize = kit.getScreenSize();
	    int width = screenSize.width;
	    int height = screenSize.height;
	    // Centring on the screen here overrides the position set relative to the parent in the
	    // constructor.
	    int x = (width - Msgdlg.getWidth()) / 2;
	    int y = (height - Msgdlg.getHeight()) / 2;
	    Msgdlg.setLocation(x, y);
		thirdshow = false;
		setState(EXIT_WAITING);
		Msgdlg.setVisible(true);

	}

	void thirdshow(onOKClickListener listener)
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
	    Dimension screenSize = kit.getScreenSize();
	    int width = screenSize.width;
	    int height = screenSize.height;
	    int x = (width - Msgdlg.getWidth()) / 2;
	    int y = (height - Msgdlg.getHeight()) / 2;
	    Msgdlg.setLocation(x, y);
		this.listener = listener;
		thirdshow = true;
		setState(EXIT_WAITING);
		Msgdlg.setVisible(true);
		// Runs only after the modal dialog closes, so any state set while it was open is
		// overwritten with EXIT_OK.
		setState(EXIT_OK);
	}

	void cancel()
	{
		setState(EXIT_CANCEL);
		Msgdlg.dispose();
	}

	boolean isValid()
	{
		return Msgdlg.isShowing();
	}

	void dispose()
	{
		Msgdlg.dispose();
	}

	void OKButton_actionPerformed(ActionEvent e)
	{
		// In thirdshow mode the state returns to EXIT_START and the dialog stays open; only the
		// listener, through cancel or dispose, can then close it.
		setState(thirdshow ? EXIT_START : EXIT_OK);
		if ((thirdshow == true) && (listener != null))
		{
			listener.onClick();
		}
		else
		{
			Msgdlg.dispose();
		}
	}

	class Dlg_message_OKButton_actionAdapter implements ActionListener
	{
		// 确定按钮
		Dlg_message adaptee;

		Dlg_message_OKButton_actionAdapter(Dlg_message adaptee)
		{
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e)
		{
			adaptee.OKButton_actionPerformed(e); // 监听该按钮的动作
		}
	}

	public interface onOKClickListener
	{

		public void onClick();
	}

	int getExitState()
	{
		return exit_state;
	}

	boolean exitStateisOK()
	{
		if (getExitState() == EXIT_OK)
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
		if (EXIT_START == getExitState())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean exitStateisWaiting()
	{
		if (EXIT_WAITING == getExitState())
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
		setState(EXIT_START);
	}

	boolean exitStateisCancel()
	{
		if (EXIT_CANCEL == getExitState())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	void setState(int state)
	{

		exit_state = state;
	}

}
