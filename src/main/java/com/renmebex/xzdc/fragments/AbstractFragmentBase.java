/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.renmebex.xzdc.fragments;

public abstract class AbstractFragmentBase {
}
