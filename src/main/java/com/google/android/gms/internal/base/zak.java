package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import android.support.v4.util.LruCache;

/**
 * Holds Drawables under Object keys, bounded by the limit given to LruCache.
 */
public final class zak extends LruCache<Object, Drawable> {
  public zak() {
    // Every instance gets the same limit of 10; callers cannot choose another.
    super(10);
  }
}
