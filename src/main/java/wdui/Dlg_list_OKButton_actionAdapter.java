/*
 * Passes an OK click on to the Dlg_list given at construction, which stores the selection and
 * EXIT_OK, then disposes.
 */
package wdui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Dlg_list_OKButton_actionAdapter implements ActionListener {
    Dlg_list adaptee;

    Dlg_list_OKButton_actionAdapter(Dlg_list adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.OKButton_actionPerformed(e);
    }
}
