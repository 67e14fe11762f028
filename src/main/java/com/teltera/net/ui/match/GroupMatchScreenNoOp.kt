/*
 * Click handler that does nothing and returns at once.
 */
package com.teltera.net.ui.match

public object GroupMatchScreenNoOp : Function0<Unit> {
  public override operator fun invoke() {
  }
}
