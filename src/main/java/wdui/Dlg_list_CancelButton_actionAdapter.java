/*
 * Passes a Cancel click on to the Dlg_list given at construction, which records EXIT_CANCEL and
 * disposes the frame.
 */
package wdui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Dlg_list_CancelButton_actionAdapter implements ActionListener {
    Dlg_list adaptee;

    Dlg_list_CancelButton_actionAdapter(Dlg_list adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.CancelButton_actionPerformed(e);
    }
}
