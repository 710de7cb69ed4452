// Stand-in for MaterialScrollBar (not served by any registry here): an adapter that names each row by a text,
// shown by CustomIndicator. Written from its callers.
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter
{
    String getCustomStringForElement(int element);
}
