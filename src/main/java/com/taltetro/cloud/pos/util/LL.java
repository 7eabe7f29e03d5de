/*
 * Declares LL as an empty public class with no fields or methods.
 */
package com.taltetro.cloud.pos.util;

public class LL {
}
