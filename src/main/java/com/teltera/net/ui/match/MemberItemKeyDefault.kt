/*
 * Key function that returns null for every item, whatever is passed.
 */
package com.teltera.net.ui.match

public object MemberItemKeyDefault : Function1<Any?, Nothing?> {
  public override operator fun invoke(item: Any?): Nothing? {
    return null
  }
}
