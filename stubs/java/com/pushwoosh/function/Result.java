// Stand-in for the push SDK: the outcome handed to a Callback.
package com.pushwoosh.function;

public class Result<T> {
    private final T data;

    public Result(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
