// Stand-in for SpringView's BaseSimpleHeader (com.liaoinstan.springview is not served): the header
// a SpringView shows above its content while it is pulled down (members in BaseSimpleDragger).
package com.liaoinstan.springview.container;

public abstract class BaseSimpleHeader extends BaseSimpleDragger {
}
