package the.cool.mobile.android.utils;

import com.pipe.Payload;
import com.pipe.Stage;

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
    public AesDecryptor(Stage next, byte[] secret) {
        super(next, secret);
    }

    @Override
    public Payload process(Payload payload) {
        return crypt(payload, Cipher.DECRYPT_MODE);
    }
}
