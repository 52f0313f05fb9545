package com.galvovex.apabikit.resource;

/** Resource Define
 *
 */
public final class R
{
}
