/*
 * Mutable public-field record holding a class, position, name, checked flag and read value.
 */
package com.welmerex.kcool.homes;

/**应用列表显示数据对象*/
public class HomeInfo {

    public Class<?> cls;

    public int position;

    public String name;

    public boolean isChecked;
    
    public String isRead;

}
