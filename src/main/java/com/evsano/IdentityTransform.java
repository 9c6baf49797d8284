/*
 * Returns the same input object unchanged and has no next transform.
 */
package com.evsano;

public class IdentityTransform extends ChainedTransform {

  public IdentityTransform() {
    super(null);
  }

  //-------------------------------------------------------------------------

  @Override
  public ByteData transform(ByteData data) {
    return data;
  }
  
}
