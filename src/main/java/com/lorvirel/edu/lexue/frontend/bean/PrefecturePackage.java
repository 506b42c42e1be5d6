/*
 * Pairs a string code with a PackageData payload in public fields.
 */
package com.lorvirel.edu.lexue.frontend.bean;

public class PrefecturePackage {
    public String code;

    public PackageData info;

}
