// Stand-in for MaterialScrollBar (not served by any registry here): an adapter that names each row by a
// character, shown by AlphabetIndicator. Written from its callers.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter
{
    Character getCharacterForElement(int element);
}
