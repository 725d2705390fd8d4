package com.segment.plugin_advertising_id;

public final class R {
  private R() {}
}
