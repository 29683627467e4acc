/*
 * Holds a country's code and name as two public fields.
 */
package com.drarera.net.mxl.appmenu.tv;

public class Country {
    public String code;
    public String name;
}
