/*
 * Forwards each button press to the PIN dialog's onKeyAction, passing the key string fixed at
 * construction.
 */
package wdui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyBoardListener implements ActionListener
{
	Dlg_inputPIN adaptee;
	String key;	
	KeyBoardListener(Dlg_inputPIN adaptee, String key) 
	{
		this.adaptee = adaptee;
		this.key = key;
	}

	public void actionPerformed(ActionEvent e) 
	{
		adaptee.onKeyAction(key);
	}
}
