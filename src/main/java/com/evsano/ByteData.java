/*
 * Wraps a byte array that is created from a string with the platform default charset and read back
 * as a string the same way.
 */
package com.evsano;

public class ByteData {

  private byte[] data;

  //-------------------------------------------------------------------------

  public ByteData(final String data) {
    this.data = data.getBytes();
  }

  //-------------------------------------------------------------------------

  public String asString() {
    return new String(data);
  }

  //-------------------------------------------------------------------------

  public void setData(byte[] data) {
    this.data = data;
  }

  //-------------------------------------------------------------------------

  public byte[] getData() {
    // Returns the internal array itself, so writes through it change this object; XorTransform
    // depends on that when it edits bytes in place.
    return data;
  }

}
