/*
 * Base for transforms that can pass their result on to a next Transform; each subclass decides
 * whether to call getNext, which may return null.
 */
package com.evsano;

public abstract class ChainedTransform implements Transform {

  private Transform next;

  //-------------------------------------------------------------------------

  public ChainedTransform(final Transform next) {
    this.next = next;
  }

  //-------------------------------------------------------------------------

  public Transform getNext() {
    return next;
  }
  
}
