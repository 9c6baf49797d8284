package the.cool.mobile.android.utils;

import com.evsano.ByteData;
import com.evsano.Transform;

import javax.crypto.Cipher;

/**
 * Pipe stage that AES-decrypts the payload bytes, then passes them to the next stage.
 */
public class AesDecryptor extends AbstractAesCipher {
    /**
     * Create new pipe stage
     *
     * @param next  Next instance of pipe stage
     * @param secret key
     */
    public AesDecryptor(Transform next, byte[] secret) {
        super(next, secret);
    }

    @Override
    public ByteData transform(ByteData payload) {
        return crypt(payload, Cipher.DECRYPT_MODE);
    }
}
