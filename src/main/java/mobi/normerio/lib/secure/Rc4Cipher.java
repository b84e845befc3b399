/*
 * Implements the RC4 stream cipher. setKey fills the 256-byte state and mixes in the key, then
 * crypt XORs each byte with the next keystream byte. The indices persist between calls, so data
 * split across calls encrypts the same as one call. Encrypting and decrypting are one operation,
 * and setKey must run before crypt.
 */
package mobi.normerio.lib.secure;

public final class Rc4Cipher {
    private static int MAX_SIZE = 256;
    private final byte[] sbox;
    private int streamI;
    private int streamJ;

    public Rc4Cipher() {
        this.sbox = new byte[MAX_SIZE];
        this.streamJ = 0;
        this.streamI = 0;
    }

    public void crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int inputEnd = length + inputOffset;
        int i = inputOffset;
        int j = outputOffset;
        while (i < inputEnd) {
            this.streamI = 0xFF & 1 + this.streamI;
            // The state bytes are signed, and masking the sum gives the right value mod 256. For
            // example, j=3 plus a stored -2 (which is 254) gives 257, and 257 & 0xFF is 1.
            this.streamJ = (0xFF & this.streamJ + this.sbox[this.streamI]);
            swap(this.streamI, this.streamJ);
            int k = 0xFF & this.sbox[this.streamI] + this.sbox[this.streamJ];
            output[j] = (byte) (input[i] ^ this.sbox[k]);
            i++;
            j++;
        }
    }

    private void swap(int first, int second) {
        byte temp = this.sbox[first];
        this.sbox[first] = this.sbox[second];
        this.sbox[second] = temp;
    }

    public void transform(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        crypt(input, inputOffset, output, outputOffset, length);
    }

    public void setKey(byte[] key) {
        initState();
        keySchedule(key);
    }

    private void initState() {
        for (int i = 0; i < MAX_SIZE; i++) {
            this.sbox[i] = (byte) i;
        }
    }

    private void keySchedule(byte[] key) {
        int i = 0;
        for (int j = 0; j < MAX_SIZE; j++) {
            // Key bytes repeat cyclically over the 256 steps. A zero-length key throws
            // ArithmeticException from the modulo.
            i = 0xFF & i + this.sbox[j] + key[(j % key.length)];
            swap(j, i);
        }
    }
}
