package wdui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that holds at most limit characters: an insert that would pass the limit is refused.
 */
class JTextLimit extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private int limit;

	JTextLimit(int limit) {
		this.limit = limit;
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str != null && getLength() + str.length() <= limit) {
			super.insertString(offset, str, attr);
		}
	}
}
