package the.cool.mobile.android.utils;

import com.pipe.EndStage;
import com.pipe.Payload;
import com.pipe.Stage;
import com.pipe.bytes.ByteStage;

public class SecretProvider {
    /**
     * Stages run outermost first: Base64-decode, ByteStage with 15, AES-decrypt, then
     * Base64-encode.
     */
    public static String getSecret() {
        Stage decoder = new EndStage();
        decoder = new Base64Encoder(decoder);
        decoder = new AesDecryptor(decoder, EncodedConstants.promptBytes);
        decoder = new ByteStage(decoder, (byte) 15);
        decoder = new Base64Decoder(decoder);
        return decoder.process(new Payload(EncodedConstants.payload)).asString();
    }
}
