package com.facebook.react.interfaces;

/** Stand-in for React Native's TaskInterface: the result of the host's work. */
public interface TaskInterface<TResult> {
}
