/*
 * A contract for a section that returns its child items of type C.
 */
package com.example.sectionlib;

import java.util.List;

public interface Section<C> {
    List<C> getChildItems();
}
