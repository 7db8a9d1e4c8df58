/*
 * One-method callback that hands a single value of type T to its receiver.
 */
package com.dalvotix.session;

public interface Callback<T> {

  void accept(T t);
}
