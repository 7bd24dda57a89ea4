/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry): an item
 * that names the text a picker column shows for it.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
