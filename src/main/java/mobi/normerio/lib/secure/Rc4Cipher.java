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

    public void crypt(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3) {
        int paramInt4 = paramInt3 + paramInt1;
        int i = paramInt1;
        int j = paramInt2;
        while (i < paramInt4) {
            this.streamI = 0xFF & 1 + this.streamI;
            this.streamJ = (0xFF & this.streamJ + this.sbox[this.streamI]);
            swap(this.streamI, this.streamJ);
            int k = 0xFF & this.sbox[this.streamI] + this.sbox[this.streamJ];
            paramArrayOfByte2[j] = (byte) (paramArrayOfByte1[i] ^ this.sbox[k]);
            i++;
            j++;
        }
    }

    private void swap(int paramInt1, int paramInt2) {
        byte temp = this.sbox[paramInt1];
        this.sbox[paramInt1] = this.sbox[paramInt2];
        this.sbox[paramInt2] = temp;
    }

    public void transform(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3) {
        crypt(paramArrayOfByte1, paramInt1, paramArrayOfByte2, paramInt2, paramInt3);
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
            i = 0xFF & i + this.sbox[j] + key[(j % key.length)];
            swap(j, i);
        }
    }
}
