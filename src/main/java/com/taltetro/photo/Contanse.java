/*
 * Holds a single shared integer constant, num, fixed at 4.
 */
package com.taltetro.photo;

public class Contanse {

	public static final int num = 4;
}
