package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import app.util.BoundedCache;

/**
 * Holds Drawables under Object keys, bounded by the limit given to BoundedCache.
 */
public final class zak extends BoundedCache<Object, Drawable> {
  public zak() {
    // Every instance gets the same limit of 10; callers cannot choose another.
    super(10);
  }
}
