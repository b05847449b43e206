package com.facebook.react

/** Stand-in for React Native's ReactApplication: an application that owns a React host. */
interface ReactApplication {
  val reactHost: ReactHost
}
