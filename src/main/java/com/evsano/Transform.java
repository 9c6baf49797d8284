/*
 * Defines the one operation every transform offers: ByteData in, ByteData out.
 */
package com.evsano;

public interface Transform {

  ByteData transform(ByteData data);
  
}
