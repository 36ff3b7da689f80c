/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.jallevan.playreadydrm;

public class MixedLibraryMediaPlayerFactory {
}
