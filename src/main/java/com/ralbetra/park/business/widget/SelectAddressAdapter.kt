/*
 * Supplies a fixed list of names to a wheel picker: getItem returns the name at an index or null
 * past the end, getItemsCount gives the list size, and getMaximumLength always reports 9.
 */
package com.ralbetra.park.business.widget

class SelectAddressAdapter : WheelAdapter {
    private var addressNames: List<String>

    constructor(addressNames: List<String>) {
        this.addressNames = addressNames
    }


    override fun getItem(index: Int): String? {
        if (index >= addressNames.size) {
            return null
        }
        return addressNames.get(index)
    }

    override fun getItemsCount(): Int {
        return addressNames.size
    }

    override fun getMaximumLength(): Int {
        return 9
    }
}
