/*
 * Shows a centred frame where the user picks one entry from a combo box filled from
 * newline-separated text. OK stores the chosen index and EXIT_OK, Cancel stores EXIT_CANCEL, and
 * closing the window also counts as cancel; both buttons dispose the frame. Callers set and test
 * the exit state through the package-private helpers and read the choice with getSelectIndex,
 * which stays -1 until OK is pressed.
 */
package wdui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import watchdata.swing.i18n.tool.ResourceManager;

public class Dlg_list extends JFrame{

    public final static int EXIT_START = -1;
    public final static int EXIT_OK = 0;
    public final static int EXIT_WAITING = 1;
    public final static int EXIT_CANCEL = 2;

    String[] containerItem;
    JLabel message;
    JLabel msg_sle;
    JComboBox comboBox;
    JLabel boxname;
    JButton OKButton;
    JButton CancelButton;
    /**
     * Index picked on OK; it is -1 before OK, and also -1 if the combo box had no selection at
     * that moment.
     */
    int select = -1;
    int exit_state = EXIT_START;

    /**
     * Uses absolute layout from Pos. The frame is centred by hand: on a 1920 by 1080 screen, x =
     * (1920 - 600) / 2 = 660 and y = (1080 - 200) / 2 = 440.
     */
    public Dlg_list(int listType) {
        JPanel containerpane = new JPanel();
        this.setTitle("Delete container");
        this.setContentPane(containerpane);
        containerpane.setLayout(null);

        Toolkit kit=Toolkit.getDefaultToolkit();
        Dimension screenSize= kit.getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;

        int x = (width - Pos.FRAME_WIDTH) / 2;
        int y = (height - Pos.FRAME_HEIGHT) / 2;
        this.setSize(Pos.FRAME_WIDTH, Pos.FRAME_HEIGHT);
        this.setLocation(x, y);

        ResourceManager rm = ResourceManager.getInstance();
        message = new JLabel(rm.getString("list.messageinfo"));
        containerpane.add(message);
        message.setBounds(Pos.MESSAGE_X,
                Pos.MESSAGE_Y,
                Pos.MESSAGE_W,
                Pos.MESSAGE_H);

        msg_sle = new JLabel(rm.getString("list.messagesel"));
        containerpane.add(msg_sle);
        msg_sle.setBounds(Pos.MSG_SLE_X,
                Pos.MSG_SLE_Y,
                Pos.MSG_SLE_W,
                Pos.MSG_SLE_H);

        comboBox = new JComboBox();
        containerpane.add(comboBox);
        comboBox.setBounds(Pos.COMBOBOX_X,
                Pos.COMBOBOX_Y,
                Pos.COMBOBOX_W,
                Pos.COMBOBOX_H);


        boxname = new JLabel("container name");
        containerpane.add(boxname);
        boxname.setBounds(Pos.BOXNAME_X,
                Pos.BOXNAME_Y,
                Pos.BOXNAME_W,
                Pos.BOXNAME_H);


        JButton OKButton = new JButton();
        JButton CancelButton = new JButton();

        OKButton.setText("OK");
        OKButton.addActionListener(new Dlg_list_OKButton_actionAdapter(this));
        OKButton.setBounds(Pos.OK_X,
                Pos.OK_Y,
                Pos.OK_W,
                Pos.OK_H);

        containerpane.add(OKButton);

        CancelButton.setText("Cancel");
        CancelButton.addActionListener(new Dlg_list_CancelButton_actionAdapter(this));
        CancelButton.setBounds(Pos.CANCEL_X,
                Pos.CANCEL_Y,
                Pos.CANCEL_W,
                Pos.CANCEL_H);
        containerpane.add(CancelButton);
        
        // Closing from the title bar records EXIT_CANCEL, the same outcome as Cancel, and leaves
        // select unchanged.
        this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				exit_state = Dlg_list.EXIT_CANCEL;
			}
        	
        });
    }

    public void setMsgInfo(String msg_info) {
        message.setText(msg_info);
    }

    public void setMsgSel(String msg_sl) {
        msg_sle.setText(msg_sl);
    }

    public void setBoxName(String bn) {
        boxname.setText(bn);
    }

    /**
     * Replaces all items with the lines of content. split drops trailing empty lines, so a\nb\n
     * gives two items, while an empty string still yields one empty item; a null content throws
     * NullPointerException.
     */
    public void setupContent(String content) {
        comboBox.removeAllItems();
        containerItem = content.split("\n");
        for (int i=0;i<containerItem.length;i++) {
            comboBox.addItem(containerItem[i]);
        }
    }

    public void parse_SN(byte[] content) {

    }

    /**
     * Absolute bounds in pixels: the two message labels stack at the top, the name label and the
     * combo box share row y 60, and the buttons sit side by side at y 125.
     */
    public interface Pos {
        public static final int FRAME_WIDTH = 600;
        public static final int FRAME_HEIGHT = 200;
        public static final int MESSAGE_X = 0;
        public static final int MESSAGE_Y = 0;
        public static final int MESSAGE_W = 400;
        public static final int MESSAGE_H = 20;
        public static final int MSG_SLE_X = 0;
        public static final int MSG_SLE_Y = 20;
        public static final int MSG_SLE_W = 400;
        public static final int MSG_SLE_H = 20;
        public static final int BOXNAME_X = 0;
        public static final int BOXNAME_Y = 60;
        public static final int BOXNAME_W = 150;
        public static final int BOXNAME_H = 20;
        public static final int COMBOBOX_X = 150;
        public static final int COMBOBOX_Y = 60;
        public static final int COMBOBOX_W = 400;
        public static final int COMBOBOX_H = 20;
        public static final int OK_X = 150;
        public static final int OK_Y = 125;
        public static final int OK_W = 100;
        public static final int OK_H = 20;
        public static final int CANCEL_X = 300;
        public static final int CANCEL_Y = 125;
        public static final int CANCEL_W = 100;
        public static final int CANCEL_H = 20;
    }

    void setExitStateToStart() {
        exit_state = EXIT_START;
    }

    /**
     * Only a caller moves the state to EXIT_WAITING; nothing inside this class sets it.
     */
    void setExitStateToWaiting() {
        exit_state = EXIT_WAITING;
    }

    boolean exitStateisStart() {
        if (EXIT_START == exit_state)
            return true;
        else
            return false;
    }

    boolean exitStateisWaiting() {
        if (EXIT_WAITING == exit_state)
            return true;
        else
            return false;
    }

    boolean exitStateisOK() {
        if (exit_state == EXIT_OK)
            return true;
        else
            return false;
    }

    boolean exitStateisCancel() {
        if (EXIT_CANCEL == exit_state)
            return true;
        else
            return false;
    }

    int getSelectIndex() {
        return select;
    }

    void OKButton_actionPerformed(ActionEvent e) {
        OnOK();
    }
    /**
     * Cancel leaves select unchanged, so a value from an earlier OK survives.
     */
    void CancelButton_actionPerformed(ActionEvent e) {
        exit_state = EXIT_CANCEL;
        dispose();
    }

    /**
     * Sets EXIT_OK, copies the current selection into select, then closes the frame.
     */
    private void OnOK() {
        exit_state = EXIT_OK;
        select = comboBox.getSelectedIndex();
        dispose();
    }
}
