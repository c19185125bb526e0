/*
 * Subclasses the support library's FileProvider without overriding or adding anything.
 */
package de.zalrilor.failboard;

public class GenericFileProvider extends android.support.v4.content.FileProvider {
}
