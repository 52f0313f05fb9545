/*
 * Mutable holder for an int encryption type code, read and written through a getter and setter.
 */
package com.galvovex.commondef;

/// <summary>
/// 加密方式：0 未加密，1 未知，2 DRM
/// </summary>
public class EncryptMethod {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
