/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvaria.hidesoftkeys.util;

public class ProcessHelper {
}
