/*
 * Holder pairing a product count with a list of Product entries.
 */
package com.lorvirel.edu.lexue.frontend.bean;

import java.util.List;

/**
 * 产品列表：总数和产品
 */
public class ProductList {
	public int count;
	public List<Product> info;
}
