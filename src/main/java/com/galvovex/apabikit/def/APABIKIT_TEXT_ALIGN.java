/*
 * Five text alignment choices; DEFAULT is declared first, so its ordinal is zero.
 */
package com.galvovex.apabikit.def;

public enum APABIKIT_TEXT_ALIGN {
    APABIKIT_TEXT_ALIGN_DEFAULT,//default
    APABIKIT_TEXT_ALIGN_LEFT, //*< 左对齐 */
    APABIKIT_TEXT_ALIGN_CENTER, //*< 居中 */
    APABIKIT_TEXT_ALIGN_RIGHT, //*< 右对齐 */
    APABIKIT_TEXT_ALIGN_JUSTIFY;//*< 左右对齐 */
}
