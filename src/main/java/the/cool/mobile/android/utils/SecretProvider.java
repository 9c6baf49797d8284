/*
 * Recovers a secret string by pushing the embedded payload through a chain of transforms and
 * returning the final bytes as a string.
 */
package the.cool.mobile.android.utils;

import com.evsano.IdentityTransform;
import com.evsano.ByteData;
import com.evsano.Transform;
import com.evsano.xor.XorTransform;

public class SecretProvider {
    /**
     * Stages run outermost first: Base64-decode, XorTransform with 15, AES-decrypt, then
     * Base64-encode.
     */
    public static String getSecret() {
        // Each stage wraps the previous one, so stages are built in reverse of their running
        // order. The identity stage ends the chain.
        Transform decoder = new IdentityTransform();
        decoder = new Base64Encoder(decoder);
        decoder = new AesDecryptor(decoder, EncodedConstants.promptBytes);
        decoder = new XorTransform(decoder, (byte) 15);
        decoder = new Base64Decoder(decoder);
        return decoder.transform(new ByteData(EncodedConstants.payload)).asString();
    }
}
