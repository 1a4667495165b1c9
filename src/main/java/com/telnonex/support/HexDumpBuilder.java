/*
 * Collects bytes into 16-byte rows and, as each row fills, appends one formatted line to the
 * output: hex pairs in groups of four, then the same bytes as printable ASCII with '.' for the
 * rest. In compact mode rows are joined without newlines, and the text part breaks lines and
 * indents around commas and brackets. toString returns only the completed rows; a partly filled
 * row stays in the buffer.
 */
package com.telnonex.support;

/**
 *	Dump in hex format.
 *	supports writing one byte at a time
 */
public class HexDumpBuilder {

	/**
	 * Holds the row being filled; position counts its bytes and returns to 0 after each full row.
	 */
	private byte[] buffer = new byte[16];
	private int position = 0;

	private StringBuilder output = new StringBuilder();
	private int byteCount=0;
	private int rowLimit=-1;
	private boolean hexMode =true;
	private boolean compact =false;
	private int indent =0;

	/**
	 *	Write a single byte to the output
	 */
	public void write(byte b) {
		byteCount+=1;
		buffer[position++]=b;
		if (position >= buffer.length) {
			// A newline goes before every row but the first, so the output never ends with one.
			if (output.length()>0 && compact ==false) {
				output.append('\n');
			}
			output.append(formatRow());
			position = 0;
		}
	}

	/**
	 * Bytes go through one at a time, so an out-of-range off or len throws only after the valid
	 * bytes are written.
	 */
	public void write(byte[] b, int off, int len) {
		for (int i=0 ; i<len ; i++) {
			write(b[off+i]);
		}
	}
	
	/**
	 *	Format a row of text for output
	 */
	private String formatRow() {
		StringBuilder sb = new StringBuilder();
		if (hexMode) {
			for (int i = 0; i < buffer.length; i++) {
				if (i < position) {

					// Masking with 0xff prints negative bytes as two digits: -1 gives "ff" and
					// 0x0a gives "0a".
					if ((buffer[i] & 0xf0) == 0)
						sb.append('0');
					sb.append(Integer.toHexString(buffer[i] & 0xff));
				} else {
					sb.append("  ");
				}
				// A space after every fourth byte splits 16 bytes into four groups.
				if (i % 4 == 3) {
					sb.append(' ');
				}
			}
		}
		// for drawing text
		for (int i=0 ; i<Math.min(buffer.length, position) ; i++) {
			int val=(buffer[i] & 0xff);
			if (val >= 0x20 && val <0x7f) {
				if (compact) {
					char t = (char) val;
					// The indent persists across rows; opening brackets raise it and closing
					// brackets lower it, never below zero.
					if (",".indexOf(t) >= 0) {
						sb.append(t);
						sb.append('\n');
						for (int x = 0; x < indent; x++)
							sb.append('\t');
					} else if ("{[".indexOf(t) >= 0) {
						sb.append('\n');
						for (int x = 0; x < indent; x++)
							sb.append('\t');
						sb.append(t);
						indent++;
						sb.append('\n');
						for (int x = 0; x < indent; x++)
							sb.append('\t');
					} else if ("}]".indexOf(t) >= 0) {
						sb.append('\n');
						if (indent>0) indent -= 1;
						for (int x = 0; x < indent; x++)
							sb.append('\t');
						sb.append(t);
						sb.append('\n');
						for (int x = 0; x < indent; x++)
							sb.append('\t');
					} else {
						sb.append(t);
					}
				} else {
					sb.append((char) val);
				}
			} else {
				sb.append('.');
			}
		}
		return sb.toString();
	}
	
	
	public void setRowLimit(int rows) {
		rowLimit=rows;
	}

	@Override
	public String toString() {
		return output.toString();
	}

}
