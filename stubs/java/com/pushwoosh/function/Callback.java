// Stand-in for the push SDK: the callback of an asynchronous SDK call.
package com.pushwoosh.function;

public interface Callback<T> {
    void process(Result<T> result);
}
