/*
 * A BodyContent kept in memory, standing in for the one a container would supply. Everything
 * printed or written goes into one StringBuilder, which getString, getReader and writeOut read
 * back. The typed print and println overloads all go through print(Object) or println(Object).
 */
package com.melnoto.tags;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * The buffered body a JSP container hands a body tag (MockPageContext has none): collects what the
 * page writes into it.
 */
public class StringBodyContent extends BodyContent {

	/**
	 * Collects everything written since the last clear. writeOut copies it but does not empty it.
	 */
	private final StringBuilder buffer = new StringBuilder();

	public StringBodyContent(JspWriter enclosing) {
		super(enclosing);
	}

	/**
	 * The Writer path. This is how chars written through the Writer methods reach the same buffer
	 * as the prints.
	 */
	public void write(char[] cbuf, int off, int len) {
		buffer.append(cbuf, off, len);
	}

	public Reader getReader() {
		return new StringReader(getString());
	}

	public String getString() {
		return buffer.toString();
	}

	public void writeOut(Writer out) throws IOException {
		out.write(getString());
	}

	public void clearBody() {
		buffer.setLength(0);
	}

	/**
	 * StringBuilder.append(Object) writes null as "null", the same as String.valueOf.
	 */
	public void print(Object o) {
		buffer.append(o);
	}

	/**
	 * Always ends the line with '\n', whatever the platform's line separator.
	 */
	public void println(Object o) {
		buffer.append(o).append('\n');
	}

	/**
	 * newLine and the no-argument println both append a bare '\n'.
	 */
	public void newLine() { println(""); }
	public void print(boolean b) { print((Object) b); }
	public void print(char c) { print((Object) c); }
	public void print(int i) { print((Object) i); }
	public void print(long l) { print((Object) l); }
	public void print(float f) { print((Object) f); }
	public void print(double d) { print((Object) d); }
	public void print(char[] s) { print(new String(s)); }
	public void print(String s) { print((Object) s); }
	public void println() { println(""); }
	public void println(boolean b) { println((Object) b); }
	public void println(char c) { println((Object) c); }
	public void println(int i) { println((Object) i); }
	public void println(long l) { println((Object) l); }
	public void println(float f) { println((Object) f); }
	public void println(double d) { println((Object) d); }
	public void println(char[] s) { println(new String(s)); }
	public void println(String s) { println((Object) s); }
	/**
	 * clear and clearBuffer both empty the buffer, just like clearBody.
	 */
	public void clear() { clearBody(); }
	public void clearBuffer() { clearBody(); }
	/**
	 * There is no underlying stream, so flush and close do nothing.
	 */
	public void flush() { }
	public void close() { }
	/**
	 * Reports no space left, because the buffer has no fixed size.
	 */
	public int getRemaining() { return 0; }
}
