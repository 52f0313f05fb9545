/*
 * Holds no attribute constants; the class is empty.
 */
package com.galvovex.apabikit.resource;

public final class R$attr
{
}
