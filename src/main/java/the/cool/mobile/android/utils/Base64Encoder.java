/*
 * Pipeline stage that replaces the payload bytes with their Base64 encoding and forwards the
 * payload to the next stage, if any.
 */
package the.cool.mobile.android.utils;

import android.util.Base64;

import com.evsano.ChainedTransform;
import com.evsano.ByteData;
import com.evsano.Transform;

public class Base64Encoder extends ChainedTransform {
    /**
     * Create new pipe stage
     *
     * @param next Next instance of pipe stage
     */
    public Base64Encoder(Transform next) {
        super(next);
    }


    @Override
    public ByteData transform(ByteData payload) {
        // NO_WRAP omits line breaks, so the output is one unbroken line of Base64 text.
        payload.setData(Base64.encode(payload.getData(), Base64.NO_WRAP));

        if (getNext() != null) {
            payload = getNext().transform(payload);
        }

        return payload;
    }
}
