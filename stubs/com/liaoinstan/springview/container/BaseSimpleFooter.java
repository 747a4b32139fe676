// Stand-in for SpringView's BaseSimpleFooter (com.liaoinstan.springview is not served): the footer
// a SpringView shows below its content while it is pulled up (members in BaseSimpleDragger).
package com.liaoinstan.springview.container;

public abstract class BaseSimpleFooter extends BaseSimpleDragger {
}
