package com.snail.protosdk;

public final class R {

  private R() {
    // Prevents instantiation.
  }
}
