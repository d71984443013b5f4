/*
 * Routes the OK button's action event unchanged to the PIN dialog's
 * OptionpaneOKButton_actionPerformed handler.
 */
package wdui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Optionpane_OKButton_actionAdapter implements ActionListener
{
	Dlg_inputPIN adaptee;
	Optionpane_OKButton_actionAdapter(Dlg_inputPIN adaptee) 
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) 
	{
		adaptee.OptionpaneOKButton_actionPerformed(e);
	}

}
