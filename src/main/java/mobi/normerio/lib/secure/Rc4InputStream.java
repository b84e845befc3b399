/*
 * Decrypts an underlying stream on the fly with RC4, keyed once at construction. Every read passes
 * only the bytes actually received through the same cipher, so the keystream stays aligned with
 * the stream position.
 */
package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.InputStream;

public final class Rc4InputStream extends InputStream {
	private byte[] singleByte = new byte[1];
	private final InputStream in;
	private Rc4Cipher cipher;

	public Rc4InputStream(InputStream inputStream, byte[] key) {
		this.cipher = new Rc4Cipher();
		this.cipher.setKey(key);
		this.in = inputStream;
	}

	public void close() throws IOException {
		if (this.in != null) {
			this.in.close();
		}
		super.close();
	}

	public int read() throws IOException {
		int i = read(this.singleByte);
		if (i != -1) {
			i = 0xFF & this.singleByte[0];
		}
		return i;
	}

	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		byte[] encrypted = new byte[length];
		// A single call may return fewer than length bytes. Only the returned count is decrypted,
		// so a short read advances the keystream by exactly that many bytes.
		int i = this.in.read(encrypted);
		if (i == -1) {
			i = -1;
		} else {
			this.cipher.transform(encrypted, 0, buffer, offset, i);
		}
		return i;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public int available() throws IOException {
		return this.in.available();
	}
}
