/*
 * Holds two image strings, an icon and a poster, as public fields.
 */
package com.lorvirel.edu.lexue.frontend.bean;

public class PictureInfo {
    public String icon;

    public String poster;

}
