/*
 * Pipeline stage that Base64-decodes the payload bytes in place, then passes the payload to the
 * next stage if one exists and returns that stage's result.
 */
package the.cool.mobile.android.utils;

import android.util.Base64;

import com.evsano.ChainedTransform;
import com.evsano.ByteData;
import com.evsano.Transform;

public class Base64Decoder extends ChainedTransform {
    /**
     * Create new pipe stage
     *
     * @param next Next instance of pipe stage
     */
    public Base64Decoder(Transform next) {
        super(next);
    }

    @Override
    public ByteData transform(ByteData payload) {
        // Base64.decode throws IllegalArgumentException on malformed input, and the exception
        // propagates to the caller.
        payload.setData(Base64.decode(payload.getData(), Base64.NO_WRAP));
        if (getNext() != null) {
            payload = getNext().transform(payload);
        }
        return payload;
    }
}
