package the.cool.mobile.android.utils;

import android.util.Base64;

import com.pipe.AbstractStage;
import com.pipe.Payload;
import com.pipe.Stage;

public class Base64Decoder extends AbstractStage {
    /**
     * Create new pipe stage
     *
     * @param next Next instance of pipe stage
     */
    public Base64Decoder(Stage next) {
        super(next);
    }

    @Override
    public Payload process(Payload payload) {
        // Input must be valid Base64, otherwise decode throws IllegalArgumentException.
        payload.setBytes(Base64.decode(payload.getBytes(), Base64.NO_WRAP));
        if (getNext() != null) {
            payload = getNext().process(payload);
        }
        return payload;
    }
}
