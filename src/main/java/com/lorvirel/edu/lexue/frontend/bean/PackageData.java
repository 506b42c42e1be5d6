/*
 * Groups a class list, package info and picture info in public fields.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.util.List;

public class PackageData {
    public List<ClassInfo> info;
    public PackageInfo packageInfo;
    public PictureInfo pictureInfo;
}
