package wdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs Wduijava.main once with the stand-in socket library, talks to it over the
 * loopback socket as the middleware does, and finds and works its windows as a user does.
 */
class Middleware implements Closeable {
	static final int BEGIN = 1, END = 2, PIN_SHOW = 3, PIN_GETPIN = 4, PIN_RETRY = 5, PIN_FINISH = 6,
			WAITING_SHOW = 7, WAITING_GETCMD = 8, WAITING_FINISH = 9, LIST_SHOW = 10, LIST_GETSEL = 11,
			MESSAGE_BOX = 14;
	static final Path DEVICES = Paths.get(System.getenv("WDUI_DEVICES"));
	static final String TOKEN = "token1";
	private static boolean started;

	final Socket socket;
	final DataInputStream in;
	byte[] data;

	Middleware() throws Exception {
		synchronized (Middleware.class) {
			if (!started) {
				Thread server = new Thread(() -> Wduijava.main(new String[0]));
				server.setDaemon(true);
				server.start();
				started = true;
			}
		}
		Files.createDirectories(DEVICES);
		Files.write(DEVICES.resolve(TOKEN), new byte[0]);
		// the dialogs of the connection before are closed when the server takes it down
		waitFor(() -> showing(null).isEmpty());
		Socket s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("127.0.0.1", Integer.parseInt(System.getenv("WDUI_PORT")));
			} catch (IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		socket = s;
		socket.setSoTimeout(20000);
		in = new DataInputStream(socket.getInputStream());
	}

	public void close() throws IOException {
		socket.close();
	}

	void send(int type, byte[] body) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.nativeOrder());
		socket.getOutputStream().write(b.putInt(type).putInt(body.length).put(body).array());
	}

	/** Reads one response: returns its code and keeps its data in data. */
	int read() throws IOException {
		byte[] head = new byte[8];
		in.readFully(head);
		ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.nativeOrder());
		int code = b.getInt();
		data = new byte[b.getInt()];
		in.readFully(data);
		return code;
	}

	int request(int type, byte[] body) throws IOException {
		send(type, body);
		return read();
	}

	int request(int type) throws IOException {
		return request(type, new byte[0]);
	}

	int request(int type, int n, String... texts) throws IOException {
		return request(type, pack(n, texts));
	}

	/** An int32, then each text NUL-terminated. */
	static byte[] pack(int n, String... texts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(n).array(), 0, 4);
		for (String text : texts) {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			out.write(b, 0, b.length);
			out.write(0);
		}
		return out.toByteArray();
	}

	/** BeginSession naming the stand-in's token: a 2-byte flag, then the name. */
	void begin() throws IOException {
		byte[] name = (TOKEN + "\0").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[2 + name.length];
		System.arraycopy(name, 0, body, 2, name.length);
		assertEquals(0, request(BEGIN, body));
	}

	/** Polls PIN_GETPIN while it answers 4 and returns the final code. */
	int getPin() throws Exception {
		int code;
		while ((code = request(PIN_GETPIN)) == Wduijava.UI_WAITING) {
			Thread.sleep(50);
		}
		return code;
	}

	String text() {
		return new String(data, StandardCharsets.UTF_8);
	}

	/** Shows a PIN dialog of this type, fills its fields top to bottom and presses OK. */
	Window enterPin(int dlgType, String title, String... pins) throws Exception {
		assertEquals(0, request(PIN_SHOW, dlgType));
		Window w = window(title);
		fill(w, pins);
		click(w, "OK");
		return w;
	}

	static void fill(Window w, String... pins) throws Exception {
		List<JPasswordField> fields = all(w, JPasswordField.class);
		assertEquals(pins.length, fields.size());
		edt(() -> {
			for (int i = 0; i < pins.length; i++) {
				fields.get(i).setText(pins[i]);
			}
		});
	}

	static String title(Window w) {
		return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
	}

	/** The showing windows with this title, or all showing windows for null. */
	static List<Window> showing(String title) {
		List<Window> list = new ArrayList<Window>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && (title == null || title.equals(title(w)))) {
				list.add(w);
			}
		}
		return list;
	}

	/** Waits for a showing window with this title that holds a label with this text, if given. */
	static Window window(String title, String... labelText) throws Exception {
		List<Window> found = new ArrayList<Window>();
		waitFor(() -> {
			for (Window w : showing(title)) {
				if (labelText.length == 0 || labels(w).contains(labelText[0])) {
					found.add(w);
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	static List<String> labels(Container c) {
		List<String> texts = new ArrayList<String>();
		for (JLabel label : all(c, JLabel.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				list.add(type.cast(child));
			}
			if (child instanceof Container) {
				list.addAll(all((Container) child, type));
			}
		}
		return list;
	}

	/** Presses the button with this text, as a click does; a popup it opens does not block. */
	static void click(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text + " in " + labels(c));
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
