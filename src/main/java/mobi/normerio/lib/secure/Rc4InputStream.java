package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.InputStream;

public final class Rc4InputStream extends InputStream {
	private byte[] singleByte = new byte[1];
	private final InputStream in;
	private Rc4Cipher cipher;

	public Rc4InputStream(InputStream inputStream, byte[] paramArrayOfByte) {
		Rc4Cipher rc4Cipher = new Rc4Cipher();
		this.cipher = rc4Cipher;
		this.cipher.setKey(paramArrayOfByte);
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

	public int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws IOException {
		byte[] arrayOfByte = new byte[paramInt2];
		int i = this.in.read(arrayOfByte);
		if (i == -1) {
			i = -1;
		} else {
			this.cipher.transform(arrayOfByte, 0, paramArrayOfByte, paramInt1, i);
		}
		return i;
	}

	public int read(byte[] paramArrayOfByte) throws IOException {
		return read(paramArrayOfByte, 0, paramArrayOfByte.length);
	}

	public int available() throws IOException {
		return this.in.available();
	}
}
