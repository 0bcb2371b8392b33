package com.jaldara.mena.ui;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * PasscodeLockTest's tests in the start's Robolectric host (AppStart's graphics mode and screen). Not part of
 * mvn test (its name); run alone with: mvn -B test -Dtest='*InStartHost' (a JVM of its own, as AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PasscodeLockInStartHost extends PasscodeLockTest {
}
