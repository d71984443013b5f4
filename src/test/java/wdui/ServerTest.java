/*
 * Checks how the server handles connections. It serves one connection after another and closes a
 * connection's dialogs when the connection drops. It answers UI_BAD_REQUEST to requests the
 * session state does not allow and keeps the connection open. When the token's device file is
 * deleted, the next poll answers UI_TOKEN_NOT_PRESENT and the server closes the socket.
 */
package wdui;

import static org.junit.Assert.assertEquals;
import static wdui.Middleware.*;

import java.nio.file.Files;

import org.junit.Test;

/** Jobs 1 to 3: start, session and token gone. */
public class ServerTest {

	@Test
	public void servesOneConnectionAfterAnotherAndClosesTheDialogsWhenOneDrops() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(PIN_SHOW, 0));
			window("Verify PIN");
		}
		waitFor(() -> showing("Verify PIN").isEmpty());
		try (Middleware m = new Middleware()) {
			m.begin();
		}
	}

	@Test
	public void sessionAnswersItsRequestsAndRefusesWhatTheStateDoesNotAllow() throws Exception {
		try (Middleware m = new Middleware()) {
			// Before BeginSession even a known request type is refused, as are the unknown types
			// 99, -1 and 0.
			assertEquals(Wduijava.UI_BAD_REQUEST, m.request(PIN_GETPIN));
			assertEquals(Wduijava.UI_BAD_REQUEST, m.request(99));
			assertEquals(Wduijava.UI_BAD_REQUEST, m.request(-1));
			assertEquals(Wduijava.UI_BAD_REQUEST, m.request(0));
			m.begin();
			// LIST_GETSEL is refused while no list is shown.
			assertEquals(Wduijava.UI_BAD_REQUEST, m.request(LIST_GETSEL));
			assertEquals(0, m.request(END));
			m.begin();
		}
	}

	@Test
	public void tokenGoneIsAnsweredAndTheConnectionDroppedWithItsDialogs() throws Exception {
		try (Middleware m = new Middleware()) {
			m.begin();
			assertEquals(0, m.request(PIN_SHOW, 0));
			window("Verify PIN");
			Files.delete(DEVICES.resolve(TOKEN));
			assertEquals(Wduijava.UI_TOKEN_NOT_PRESENT, m.request(PIN_GETPIN));
			// read returns -1 once the server has closed its end.
			assertEquals(-1, m.in.read());
			waitFor(() -> showing("Verify PIN").isEmpty());
		}
	}
}
