/*
 * A template for encoders that read input in lines of bytesPerLine bytes and split each line into
 * atoms of bytesPerAtom bytes. Each atom is written by the subclass's encodeAtom. Prefix and
 * suffix hooks run around the whole buffer and after each full line.
 */
package com.melnolix.locationlib.sign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class StreamEncoder {

	protected PrintStream out;

	protected abstract int bytesPerAtom();

	protected abstract int bytesPerLine();

	/**
	 * Reads one byte at a time until the buffer is full or the stream ends. Returns the count,
	 * which is 0 at end of stream.
	 */
	protected int readBytes(InputStream is, byte[] buf) throws IOException {
		int i;
		for (i = 0; i < buf.length; i++) {
			int q = is.read();
			if (q == -1)
				break;
			buf[i] = (byte) q;
		}
		return i;
	}

	public String encode(byte[] buf) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayInputStream inStream = new ByteArrayInputStream(buf);

		try {
			encodeBuffer(inStream, outStream);
			// ISO-8859-1 maps each output byte to exactly one char.
			return outStream.toString("8859_1");
		} catch (Exception e) {
			throw new Error("CharacterEncoder.encode internal error");
		}
	}

	public void encodeBuffer(InputStream inStream, OutputStream outStream)
			throws IOException {
		int j;

		byte[] tmpbuffer = new byte[bytesPerLine()];

		encodeBufferPrefix(outStream);

		while (true) {
			int numBytes = readBytes(inStream, tmpbuffer);
			if (numBytes == 0) {
				break;
			}
			encodeLinePrefix(outStream, numBytes);
			// For example, with 57-byte lines, 3-byte atoms and 60 input bytes: the first line
			// encodes 19 atoms and gets a line suffix. The second line reads 3 bytes, encodes one
			// atom and ends the loop without a suffix.
			for (j = 0; j < numBytes; j += bytesPerAtom()) {
				if ((j + bytesPerAtom()) <= numBytes) {
					encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
				} else {
					encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
				}
			}
			// A full line always gets a suffix, so input that is an exact multiple of the line
			// length ends with a line break. Empty input writes only the buffer prefix and suffix.
			if (numBytes < bytesPerLine()) {
				break;
			} else {
				encodeLineSuffix(outStream);
			}
		}

		encodeBufferSuffix(outStream);
	}

	protected void encodeBufferPrefix(OutputStream aStream) {
		// Creates the PrintStream that encodeLineSuffix writes through. A subclass that overrides
		// this hook must still set out.
		out = new PrintStream(aStream);
	}

	protected void encodeBufferSuffix(OutputStream aStream) {
	}

	protected void encodeLinePrefix(OutputStream aStream, int i) {
	}

	protected void encodeLineSuffix(OutputStream aStream) {
		out.println();
	}

	protected abstract void encodeAtom(OutputStream outStream, byte[] data,
			int offset, int len) throws IOException;
}
