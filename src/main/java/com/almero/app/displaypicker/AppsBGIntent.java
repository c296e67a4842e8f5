/*
 * Declares an empty public class with no fields or methods.
 */
package com.almero.app.displaypicker;

public class AppsBGIntent
{
}
