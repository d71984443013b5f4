/*
 * Tests three parts of the program directly, with no socket: the key-name dialog of
 * Dlg_editItemView, the undecorated Dlg_imagebox, and the ResourceManager's texts and language
 * listeners. Each dialog is worked through the Middleware helpers, which wait for windows to show
 * and press buttons with invokeLater so that a modal dialog does not block the test thread.
 */
package wdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wdui.Middleware.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.Test;

import watchdata.swing.i18n.tool.ResourceManager;

/** Jobs 11 to 13: the key-name dialog, the image box and the texts. */
public class DialogsTest {

	@Test
	public void keyNameDialogKeepsTheTrimmedNameAfterOkAndNotAfterCancel() throws Exception {
		Dlg_editItemView dlg = new Dlg_editItemView();
		// invokeAndWait returns only after showEditKeyName returns, so that call must not wait for
		// the dialog to close, or the test could never fill it.
		edt(dlg::showEditKeyName);
		JTextField name = all(window("Key name", "Key name:"), JTextField.class).get(0);
		// Spaces on both sides, so the assertion proves "  my key " is trimmed to "my key".
		edt(() -> name.setText("  my key "));
		click(dlg, "OK");
		// click only queues the press, so usbkeyname is read after the dialog has hidden.
		waitFor(() -> !dlg.isShowing());
		assertEquals("my key", dlg.usbkeyname);

		Dlg_editItemView other = new Dlg_editItemView();
		edt(other::showEditKeyName);
		edt(() -> all(other, JTextField.class).get(0).setText("other"));
		click(other, "Cancel");
		waitFor(() -> !other.isShowing());
		// After Cancel the typed "other" is dropped and usbkeyname is the empty string.
		assertEquals("", other.usbkeyname);
	}

	@Test
	public void imageBoxShowsThePictureUndecoratedUnderThePressOkTitle() throws Exception {
		Dlg_imagebox box = new Dlg_imagebox(WaitingListMessageTest.picture());
		assertTrue(box.isUndecorated());
		List<String> titles = new ArrayList<String>();
		for (JPanel panel : all(box, JPanel.class)) {
			if (panel.getBorder() instanceof TitledBorder) {
				titles.add(((TitledBorder) panel.getBorder()).getTitle());
			}
		}
		// Exactly one panel has a titled border.
		assertEquals("[Press OK on the token.]", titles.toString());
		box.setVisible(true);
		// The icon can appear after the box shows, so the test polls until it is 40 wide, the
		// width of the written picture.
		waitFor(() -> WaitingListMessageTest.iconWidth(box) == 40);
		box.dispose();
	}

	@Test
	public void textsComeFromTheBundleAndChangeLangCallsEveryListener() throws Exception {
		// ResourceManager is shared by all tests, so the finally block puts the bundle and the
		// locale back.
		ResourceManager rm = ResourceManager.getInstance();
		assertEquals("OK", rm.getString("btn.ok"));
		List<String> heard = new ArrayList<String>();
		rm.addListener(() -> heard.add("first " + rm.getString("btn.cancel")));
		rm.addListener(() -> heard.add("second"));
		try {
			rm.changeLang(Locale.GERMANY);
			rm.setPropertiesFile("OtherResources");
			assertEquals("Okay", rm.getString("btn.ok"));
		} finally {
			rm.setPropertiesFile("MenuResources");
			rm.changeLang(new Locale("en", "US"));
		}
		// Two rounds of both listeners, in the order they were added, which matches the two
		// changeLang calls; btn.cancel read Cancel both times.
		assertEquals("[first Cancel, second, first Cancel, second]", heard.toString());
	}
}
