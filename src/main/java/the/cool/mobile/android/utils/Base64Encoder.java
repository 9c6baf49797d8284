package the.cool.mobile.android.utils;

import android.util.Base64;

import com.pipe.AbstractStage;
import com.pipe.Payload;
import com.pipe.Stage;

public class Base64Encoder extends AbstractStage {
    /**
     * Create new pipe stage
     *
     * @param next Next instance of pipe stage
     */
    public Base64Encoder(Stage next) {
        super(next);
    }


    @Override
    public Payload process(Payload payload) {
        // NO_WRAP yields one line with no trailing newline; for example 3 bytes become 4
        // characters.
        payload.setBytes(Base64.encode(payload.getBytes(), Base64.NO_WRAP));

        if (getNext() != null) {
            payload = getNext().process(payload);
        }

        return payload;
    }
}
