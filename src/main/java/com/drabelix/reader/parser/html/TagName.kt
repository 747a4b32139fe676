/*
 * Enumerates the HTML tag names the parser uses. Only DIV and P set the optional alias label.
 */
package com.drabelix.reader.parser.html

/**
 * 标签
 */

enum class TagName(val tag: String,val alias:String = "") {
    HTML("html"),
    HEAD("head"),
    BODY("body"),
    SCRIPT("script"),
    LINK("link"),
    DIV("div", "盒子"),
    P("p", "段落"),
    IMG("img"),
    A("a"),
    H1("h1"),
    H2("h2"),
    AUDIO("audio"),
    VIDEO("video"),

}
