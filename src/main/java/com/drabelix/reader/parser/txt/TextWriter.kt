/*
 * Declares TextWriter as a singleton object with no members.
 */
package com.drabelix.reader.parser.txt

object

TextWriter {

}
