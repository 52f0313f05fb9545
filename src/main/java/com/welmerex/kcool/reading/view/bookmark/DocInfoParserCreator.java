/*
 * Declares an empty class with no fields or methods.
 */
package com.welmerex.kcool.reading.view.bookmark;

public class DocInfoParserCreator {
}
