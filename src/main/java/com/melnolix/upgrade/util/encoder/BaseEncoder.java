package com.melnolix.upgrade.util.encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Base for line-oriented encoders that turn bytes into text. Subclasses give the sizes of an atom
 * and a line and encode each atom. encode(InputStream, OutputStream) reads one line's worth of
 * bytes at a time, calls the prefix and suffix hooks around each line, and stops at the first
 * short or empty block. encodeBufferPrefix must run first, because it creates the PrintStream that
 * encodeLineSuffix writes to.
 */
public abstract class BaseEncoder {

	protected PrintStream out;
	protected abstract int bytesPerAtom();
	protected abstract int bytesPerLine();

	protected int readBlock(InputStream inputstream, byte buffer[])
			throws IOException {
		// Reads byte by byte and returns the count read, which falls below buffer.length only at
		// end of stream.
		for (int i = 0; i < buffer.length; i++) {
			int ch = inputstream.read();
			if (ch == -1)
				return i;
			buffer[i] = (byte) ch;
		}

		return buffer.length;
	}

	public String encode(byte inputBuffer[]) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		ByteArrayInputStream inStream = new ByteArrayInputStream(inputBuffer);
		try {
			encode(inStream, outStream);
			// ISO-8859-1 maps each output byte to exactly one char.
			return outStream.toString("8859_1");
		} catch (Exception e) {
			throw new Error(
					"CharacterEncoder.encode internal error");
		}
	}

	public void encode(InputStream inStream, OutputStream outStream)
			throws IOException {
		byte tmpbuffer[] = new byte[bytesPerLine()];
		encodeBufferPrefix(outStream);
		do {
			int numBytes = readBlock(inStream, tmpbuffer);
			if (numBytes == 0)
				break;
			encodeLinePrefix(outStream, numBytes);
			// With an atom of 3 and 10 bytes read, atoms start at 0, 3 and 6, and a final 1-byte
			// atom starts at 9.
			for (int j = 0; j < numBytes; j += bytesPerAtom())
				if (bytesPerAtom() + j <= numBytes)
					encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
				else
					encodeAtom(outStream, tmpbuffer, j, numBytes - j);

			// A short block means the input has ended, so the last line gets no line suffix.
			if (numBytes < bytesPerLine())
				break;
			encodeLineSuffix(outStream);
		} while (true);
		encodeBufferSuffix(outStream);
	}

	protected void encodeBufferPrefix(OutputStream aStream) {
		out = new PrintStream(aStream);
	}

	protected void encodeBufferSuffix(OutputStream aStream) {
	}

	protected void encodeLinePrefix(OutputStream aStream, int i) {
	}

	protected void encodeLineSuffix(OutputStream aStream) {
		out.println();
	}

	protected abstract void encodeAtom(OutputStream outStream,
			byte atom_buffer[], int firstBuffPtr, int bytesToEncode)
			throws IOException;
}
