/*
 * Tests the waiting dialogs, the certificate list and the message box over the socket. A
 * WAITING_SHOW body is an int32 type and then one text of key=value entries, each ended by '|';
 * key 0 names a picture file, which picture writes as a 40x30 PNG. Type 0 shows Generate key pair,
 * 2 shows Confirm PIN, which counts down and closes itself, and 5 shows Confirm transaction. The
 * list dialog answers its chosen index as a native-order int32. One test drives Dlg_picture
 * directly to check that two countdowns on the same dialog do not clash.
 */
package wdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wdui.Middleware.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 7 to 9: the waiting picture, the certificate list and the message box. */
public class WaitingListMessageTest {

	/** A 40x30 picture in a file, as the middleware names one. */
	static String picture() throws Exception {
		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		// An all-black image; its width of 40 is what iconWidth is checked against.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	static int iconWidth(Window w) {
		for (JLabel label : all(w, JLabel.class)) {
			Icon icon = label.getIcon();
			if (icon != null) {
				return icon.getIconWidth();
			}
		}
		// -1 means no label in the window has an icon.
		return -1;
	}

	@Test
	public void processWaitingShowsMessageAndPictureUntilWaitingFinish() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(WAITING_SHOW, 0, "0=" + picture() + "|1=180|2=180|"));
			Window w = window("Generate key pair", "Generating the key pair, please wait.");
			assertEquals(40, iconWidth(w));
			assertEquals(0, m.request(WAITING_FINISH));
			// WAITING_FINISH hides the dialog before it answers, so no wait is needed.
			assertTrue(!w.isShowing());
		}
	}

	@Test
	public void confirmWaitingCountsDownAndClosesAtZero() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			long start = System.currentTimeMillis();
			// Confirm PIN with an empty picture entry.
			assertEquals(0, m.request(WAITING_SHOW, 2, "0=|1=2|2=9|"));
			Window w = window("Confirm PIN", "Press OK on the token.");
			// the countdown changes its label on the Swing event thread only
			List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
			for (JLabel label : all(w, JLabel.class)) {
				label.addPropertyChangeListener("text",
						e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
			}
			waitFor(() -> showing("Confirm PIN").isEmpty());
			// The dialog stays open close to two seconds; 1900 ms leaves room for timer slack.
			assertTrue(System.currentTimeMillis() - start >= 1900);
			// At least one label change happened, and every one ran on the event thread.
			assertTrue(onEdt.contains(true) && !onEdt.contains(false));
		}
	}

	@Test
	public void aSecondCountdownOnTheSameDialogIsNotClosedByTheFirst() throws Exception {
		Dlg_picture picture = new Dlg_picture(1);
		picture.show_picture("", 3, "First", "");
		picture.setLimittime(3);
		picture.show_picture("", 3, "Second", "");
		Thread.sleep(1500);
		// Halfway through, the dialog is still up after the second show_picture and setLimittime.
		assertTrue(picture.isShowing());
		waitFor(() -> !picture.isShowing());
	}

	@Test
	public void signResultWaitingShowsPromptAndTimeLimit() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			m.send(WAITING_SHOW, pack(5, "0=" + picture() + "|1=180|2=30|"));
			// a Waiting_GetCmd sent at once is answered, and what the dialog shows stays
			m.send(WAITING_GETCMD, new byte[0]);
			assertEquals(0, m.read());
			// The first answer, 0, belongs to WAITING_SHOW; UI_BAD_REQUEST belongs to the early
			// WAITING_GETCMD.
			assertEquals(Wduijava.UI_BAD_REQUEST, m.read());
			Window w = window("Confirm transaction", "Check the transaction on the token's screen.");
			assertTrue(labels(w).contains("30"));
			assertTrue(labels(w).contains("<html>Press OK on the token to sign. Do it within 30 seconds.</html>"));
			assertEquals(40, iconWidth(w));
			assertEquals(0, m.request(WAITING_FINISH));
		}
	}

	@Test
	public void listAnswersWaitingThenTheChosenIndexOrCancel() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			// The entries are separated by newlines, so the combo box gets three items.
			assertEquals(0, m.request(LIST_SHOW, Wduijava.ListDlg_Cert, "cert A\ncert B\ncert C"));
			assertEquals(Wduijava.UI_WAITING, m.request(LIST_GETSEL));
			Window w = window("Delete container", "Choose a certificate.");
			JComboBox<?> box = all(w, JComboBox.class).get(0);
			assertEquals(3, box.getItemCount());
			edt(() -> box.setSelectedIndex(2));
			click(w, "OK");
			waitFor(() -> !w.isShowing());
			assertEquals(0, m.request(LIST_GETSEL));
			// The chosen index, 2, comes back as a native-order int32 in data.
			assertEquals(2, ByteBuffer.wrap(m.data).order(ByteOrder.nativeOrder()).getInt());
			assertEquals(0, m.request(END));

			// A second session on the same connection checks Cancel.
			m.begin();
			assertEquals(0, m.request(LIST_SHOW, Wduijava.ListDlg_Cert, "cert A"));
			click(window("Delete container"), "Cancel");
			waitFor(() -> showing("Delete container").isEmpty());
			assertEquals(Wduijava.UI_CANCEL, m.request(LIST_GETSEL));
		}
	}

	@Test
	public void messageBoxShowsTitleAndMessageAndAnswersWaiting() throws Exception {
		System.setProperty("jna.encoding", "UTF-8"); // as on a UTF-8 desktop
		try (Middleware m = new Middleware()) {
			m.begin();
			// a title with a two-byte character, and EndSession sent at once
			m.send(MESSAGE_BOX, pack(2, "Notic\u00e9", "Token ready."));
			m.send(END, new byte[0]);
			// MESSAGE_BOX answers UI_WAITING without waiting for OK, so END's 0 comes right after
			// it.
			assertEquals(Wduijava.UI_WAITING, m.read());
			assertEquals(0, m.read());
			click(window("Notic\u00e9", "<html>Token ready.</html>"), "OK");
			waitFor(() -> showing("Notic\u00e9").isEmpty());
		} finally {
			System.clearProperty("jna.encoding");
		}
	}
}
