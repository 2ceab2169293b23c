/*
 * Empty abstract base type with no members for subclasses to inherit.
 */
package com.renmebex.xzdc.viewers;

public abstract class BaseViewer {
}
