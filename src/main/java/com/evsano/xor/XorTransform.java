/*
 * XORs every byte with a fixed key in place, then hands the same ByteData to the next transform if
 * there is one, or returns it.
 */
package com.evsano.xor;

import com.evsano.ByteData;
import com.evsano.ChainedTransform;
import com.evsano.Transform;

public class XorTransform extends ChainedTransform {

  private final byte key;

  //-------------------------------------------------------------------------

  public XorTransform(final Transform next, final byte key) {
    super(next);
    this.key = key;
  }

  //-------------------------------------------------------------------------

  @Override
  public ByteData transform(ByteData data) {
    byte[] bytes = data.getData();
    for (int index = 0; index < bytes.length; index++) {
      // XOR with the same key undoes itself: 0x41 ^ 0x20 = 0x61, and 0x61 ^ 0x20 gives 0x41 again.
      bytes[index] = (byte) (bytes[index] ^ key);
    }
    return getNext() != null ? getNext().transform(data) : data;
  }
  
}
