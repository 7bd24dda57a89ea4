package com.alvetro.niuwa.logic.network.json;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One province of the address picker's first column, named as the picker shows it.
 */
public class ProvinceBean implements IPickerViewData {
    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
