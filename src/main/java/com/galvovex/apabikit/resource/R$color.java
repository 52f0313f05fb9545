/*
 * Color resource IDs as int constants in the 0x7f04 range.
 */
package com.galvovex.apabikit.resource;

/** Color Define
 *
 */
public final class R$color
{
    // 实体黑色以及实体白色
    public static final int solid_black = 0x7f040001;
    public static final int solid_white = 0x7f040000;
}
