/*
 * Base stage for AES pipeline transforms. It derives a 128-bit key from a secret, runs
 * AES/ECB/PKCS5Padding in the mode a subclass passes to crypt, replaces the payload bytes with the
 * result and hands the payload to the next stage.
 */
package the.cool.mobile.android.utils;

import com.evsano.ChainedTransform;
import com.evsano.ByteData;
import com.evsano.Transform;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbstractAesCipher extends ChainedTransform {
    private SecretKeySpec key;

    public AbstractAesCipher(Transform next, byte[] secret) {
        super(next);
        try {
            // The key is the first 16 of the 20 SHA-1 digest bytes, so a secret of any length
            // yields an AES-128 key.
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            secret = sha.digest(secret);
            secret = Arrays.copyOf(secret, 16);
            key = new SecretKeySpec(secret, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Built from whatever secret now holds: the 16-byte digest prefix if hashing worked,
        // otherwise the raw secret bytes.
        key = new SecretKeySpec(secret, "AES");
    }

    public ByteData crypt(ByteData payload, int mode) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, getKey());

            // If any of the caught exceptions is thrown, the payload keeps its input bytes and
            // still goes on to the next stage.
            payload.setData(cipher.doFinal(payload.getData()));
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        // A null next stage ends the chain here.
        if (getNext() != null) {
            payload = getNext().transform(payload);
        }
        return payload;
    }

    public SecretKeySpec getKey() { return key; }

}
