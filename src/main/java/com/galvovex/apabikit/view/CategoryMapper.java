/*
 * Maps an integer code to a group from 1 to 4 through a switch; codes 5, 0 and unlisted values
 * give -1.
 */
package com.galvovex.apabikit.view;

/**
 * 把1-9的编号归并为1-4的分组，其他编号返回-1
 */
public class CategoryMapper {
	public int code;

	public int getCategory() {
		switch (code) {
			case 1:
			case 4:
			case 7:
				return 1;
			case 2:
				return 2;
			case 3:
			case 6:
			case 9:
				return 3;
			case 8:
				return 4;
		}
		return -1;
	}
}
