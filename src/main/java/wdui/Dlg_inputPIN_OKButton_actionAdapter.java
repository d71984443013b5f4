/*
 * Forwards an OK button's action event unchanged to the Dlg_inputPIN given at construction, which
 * handles the confirmation.
 */
package wdui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Dlg_inputPIN_OKButton_actionAdapter implements ActionListener {
    Dlg_inputPIN adaptee;

    Dlg_inputPIN_OKButton_actionAdapter(Dlg_inputPIN adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.OKButton_actionPerformed(e);
    }
}
