/*
 * Drives the PIN requests over the loopback socket. Each Middleware connection begins a session
 * and sends PIN_SHOW with a dialog type: 0 gives Verify PIN with one field, 5 gives Set PIN with
 * two, and 2 or 3 give Change PIN with three. The test then works the dialog as a user. PIN_GETPIN
 * answers UI_WAITING until OK or Cancel is pressed, then answers with the final code and the PIN
 * as UTF-8 text in data. Closing a connection makes the next Middleware wait until every window is
 * gone, so each test also checks the server's teardown of the connection before it.
 */
package wdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wdui.Middleware.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.junit.Test;

/** Jobs 4 to 6: PIN entry, retry and result, and the PIN dialog's checks. */
public class PinTest {

	@Test
	public void eachPinDialogAnswersWaitingThenThePinAfterOk() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(PIN_SHOW, 0));
			window("Verify PIN");
			// Before OK the poll answers at once with UI_WAITING rather than blocking.
			assertEquals(Wduijava.UI_WAITING, m.request(PIN_GETPIN));
			fill(window("Verify PIN"), "abc123");
			click(window("Verify PIN"), "OK");
			assertEquals(0, m.getPin());
			assertEquals("abc123", m.text());
		}
		try (Middleware m = new Middleware()) {
			m.begin();
			m.enterPin(5, "Set PIN", "12345678", "12345678");
			assertEquals(0, m.getPin());
			assertEquals("12345678", m.text());
		}
		try (Middleware m = new Middleware()) {
			m.begin();
			// The old PIN comes first, then the new one and its confirmation; twelve characters is
			// the longest length the length check accepts.
			m.enterPin(2, "Change PIN", "111111", "abcdefghijkl", "abcdefghijkl");
			assertEquals(0, m.getPin());
			assertEquals("abcdefghijkl", m.text());
		}
	}

	@Test
	public void cancelAnswersCancel() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(PIN_SHOW, 0));
			click(window("Verify PIN"), "Cancel");
			// Cancel ends the dialog with UI_CANCEL and no PIN.
			assertEquals(Wduijava.UI_CANCEL, m.getPin());
		}
	}

	/** Presses OK on the error popup with this text and checks that the PIN is still awaited. */
	private static void refused(Middleware m, String title, String message) throws Exception {
		// Matching the message text as well as the title picks the popup even when it shares a
		// title with another window.
		click(window(title, message), "OK");
		waitFor(() -> showing(title).isEmpty());
		// UI_WAITING here shows the refused PIN was never handed back.
		assertEquals(Wduijava.UI_WAITING, m.request(PIN_GETPIN));
	}

	@Test
	public void pinDialogRefusesAPinOfWrongLengthAConfirmationThatDiffersAndANewPinEqualToTheOld()
			throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			// Five characters, one below the six that are needed.
			Window w = m.enterPin(0, "Verify PIN", "12345");
			refused(m, "PIN length", "The PIN has 6 to 12 characters.");
			// A refused PIN is cleared from the field.
			assertEquals("", text(all(w, JPasswordField.class).get(0)));
			// Thirteen characters, one above twelve.
			fill(w, "1234567890123");
			click(w, "OK");
			refused(m, "PIN length", "The PIN has 6 to 12 characters.");
		}
		try (Middleware m = new Middleware()) {
			m.begin();
			m.enterPin(5, "Set PIN", "123456", "654321");
			refused(m, "PIN error", "The new PIN and its confirmation differ.");
		}
		try (Middleware m = new Middleware()) {
			m.begin();
			m.enterPin(2, "Change PIN", "123456", "123456", "123456");
			refused(m, "PIN error", "The new PIN must differ from the old PIN.");
		}
	}

	@Test
	public void retryShowsTheTriesLeftAndClearsTheFieldsThenWaitsForANewPin() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			pinThenRetry(m, 2);
			assertEquals("", text(all(window("Verify PIN"), JPasswordField.class).get(0)));
			// A second PIN_RETRY, sent while no new PIN has been entered, answers 0, and the PIN
			// is still awaited.
			assertEquals(0, m.request(PIN_RETRY, 2));
			assertEquals(Wduijava.UI_WAITING, m.request(PIN_GETPIN));
		}
	}

	@Test
	public void finishClosesThePinDialogAndShowsItsTitleWithTheResult() throws Exception {
		// Pairs of a result code for PIN_FINISH and the text it must show; the last pair checks
		// the text shown for a code that has no message of its own.
		String[][] results = { { "0", "Verify PIN: verified." }, { "2", "The PIN is locked." },
				{ "9", "Unknown result." } };
		for (String[] result : results) {
			try (Middleware m = new Middleware()) {
				m.begin();
				assertEquals(0, m.request(PIN_SHOW, 0));
				window("Verify PIN");
				assertEquals(Wduijava.UI_WAITING, m.request(PIN_GETPIN));
				assertEquals(0, m.request(PIN_FINISH, Integer.parseInt(result[0])));
				// END is answered before the result popup is acknowledged.
				assertEquals(0, m.request(END));
				Window msg = window("Verify PIN", "<html>" + result[1] + "</html>");
				assertTrue(all(msg, JPasswordField.class).isEmpty());
				// The popup has no password fields and is the only Verify PIN window, so the PIN
				// dialog itself was closed.
				assertEquals(1, showing("Verify PIN").size());
				click(msg, "OK");
				waitFor(() -> showing("Verify PIN").isEmpty());
			}
		}
	}

	@Test
	public void changeSoDialogReturnsTheNewPin() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			// Type 3 returns the new PIN, not the old one.
			m.enterPin(3, "Change PIN", "111111", "222222", "222222");
			assertEquals(0, m.getPin());
			assertEquals("222222", m.text());
		}
	}

	@Test
	public void retryWithoutAPinDialogIsRefusedAndTheServerGoesOn() throws Exception {
		try (Middleware m = new Middleware()) {
			Wduijava.dlgPin = null; // as before the first PIN dialog
			m.begin();
			assertEquals(0, m.request(WAITING_SHOW, 0));
			window("Generate key pair");
			assertEquals(0, m.request(WAITING_FINISH));
			// PIN_RETRY is refused when no PIN dialog exists, and the END that follows still
			// answers 0, so the connection was kept.
			assertEquals(Wduijava.UI_BAD_REQUEST, m.request(PIN_RETRY, 2));
			assertEquals(0, m.request(END));
		}
	}

	@Test
	public void aMessageBoxAfterAnAcknowledgedRetryGetsOneAnswer() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			pinThenRetry(m, 2);
			assertEquals(0, m.request(WAITING_SHOW, 0));
			window("Generate key pair");
			assertEquals(0, m.request(WAITING_FINISH));
			assertEquals(0, m.request(END));
			m.begin();
			// the acknowledged retry message left its OK state, which this request finds
			m.request(MESSAGE_BOX, 2, "Notice", "Token ready.");
			// The MESSAGE_BOX code is not checked; if it had been answered twice, this read would
			// take the extra answer instead of END's 0.
			assertEquals(0, m.request(END));
		}
	}

	/** Enters a PIN, then PIN_Retry(n) shows n in a message that answers 4 once acknowledged. */
	private static void pinThenRetry(Middleware m, int n) throws Exception {
		m.enterPin(0, "Verify PIN", "abc123");
		assertEquals(0, m.getPin());
		// send rather than request, because the answer comes only after the retry message is
		// acknowledged.
		m.send(PIN_RETRY, pack(n));
		click(window("Wrong PIN", "<html>Wrong PIN: " + n + " tries left.</html>"), "OK");
		// The acknowledged retry message answers UI_WAITING.
		assertEquals(Wduijava.UI_WAITING, m.read());
	}

	@Test
	public void retryAfterADroppedConnectionOrAnAcknowledgedFinishShowsTheTriesLeft() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			// The connection closes with the retry message acknowledged; the next one must still
			// show its own retry message.
			pinThenRetry(m, 2);
		}
		try (Middleware m = new Middleware()) {
			m.begin();
			pinThenRetry(m, 1);
			assertEquals(0, m.request(PIN_FINISH, 0));
			click(window("Verify PIN", "<html>Verify PIN: verified.</html>"), "OK");
			waitFor(() -> showing("Verify PIN").isEmpty());
			assertEquals(0, m.request(END));
			// A new session on the same connection, after a finish that was acknowledged, shows
			// the retry message again.
			m.begin();
			pinThenRetry(m, 3);
		}
	}

	/** Focuses the field, as a click in it does, and presses these keys of the on-screen keyboard. */
	private static void keys(JPasswordField field, String... keys) throws Exception {
		edt(field::requestFocusInWindow);
		// The on-screen keys type into the focus owner, so focus must have landed before any key
		// is pressed.
		waitFor(field::isFocusOwner);
		for (String key : keys) {
			click(field.getTopLevelAncestor(), key);
			// An empty invokeAndWait lets the queued click run first, which keeps the keys in
			// order.
			edt(() -> {});
		}
	}

	private static String text(JPasswordField field) throws Exception {
		String[] text = new String[1];
		edt(() -> text[0] = new String(field.getPassword()));
		return text[0];
	}

	@Test
	public void onScreenKeysTypeIntoTheFocusedFieldWithCapsAndBack() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(PIN_SHOW, 5));
			Window w = window("Set PIN");
			// Counts every JButton in the window, the keyboard keys included.
			assertEquals(40, all(w, JButton.class).size());
			List<JPasswordField> fields = all(w, JPasswordField.class);
			keys(fields.get(1), "a", "1", "Caps");
			List<String> labels = new ArrayList<String>();
			edt(() -> all(w, JButton.class).forEach(b -> labels.add(b.getText())));
			// Caps relabels the letter keys in upper case.
			assertTrue(labels.contains("Q") && !labels.contains("q"));
			// Traced: "a1" (Caps already on) then B and C give "a1BC", back gives "a1B", Caps
			// turns off, and d, 2, 3 give "a1Bd23".
			keys(fields.get(1), "B", "C", "back", "Caps", "d", "2", "3");
			keys(fields.get(0), "a", "1", "Caps", "B", "Caps", "d", "2", "3");
			assertEquals("a1Bd23", text(fields.get(0)));
			assertEquals("a1Bd23", text(fields.get(1)));
			click(w, "OK");
			assertEquals(0, m.getPin());
			assertEquals("a1Bd23", m.text());
		}
	}

	@Test
	public void backOnAnEmptyFieldDoesNothingAndAFieldTakes32KeysAtMost() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(PIN_SHOW, 0));
			JPasswordField field = all(window("Verify PIN"), JPasswordField.class).get(0);
			// back on an empty field leaves it empty, so only "x" is typed.
			keys(field, "back", "x");
			assertEquals("x", text(field));
			String[] many = new String[40];
			Arrays.fill(many, "y");
			keys(field, many);
			// Only 31 of the 40 y keys fit after the x, which fills the field to 32 characters.
			assertEquals("x" + String.join("", Collections.nCopies(31, "y")), text(field));
		}
	}
}
