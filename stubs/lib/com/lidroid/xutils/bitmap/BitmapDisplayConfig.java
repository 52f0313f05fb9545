// Stand-in for xUtils' BitmapDisplayConfig: the display settings handed along with a loaded picture (none are used here).
package com.lidroid.xutils.bitmap;

/**
 * Holds no settings, unlike xUtils, whose config carries loading and failure drawables, a size and
 * an animation.
 */
public class BitmapDisplayConfig {
}
