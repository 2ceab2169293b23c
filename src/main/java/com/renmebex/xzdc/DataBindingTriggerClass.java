/*
 * Declares an empty public class with no fields or methods.
 */
package com.renmebex.xzdc;

public class DataBindingTriggerClass {
}
