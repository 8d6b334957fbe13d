/*
 * Exposes a fixed list of address names to a wheel widget, one item per name.
 */
package com.ralbetra.shop.view

import com.ralbetra.park.business.widget.WheelAdapter

class SelectAddressAdapter(addressNames:List<String>) : WheelAdapter {

    private val addresses = addressNames

    override fun getItemsCount(): Int {
        return addresses.size
    }

    override fun getItem(index: Int): String? {
        // An index past the end gives null. A negative index still reaches the list and throws.
        if (index < addresses.size) {
            return addresses[index]
        }
        return null
    }

    override fun getMaximumLength(): Int {
        return 9;
    }
}
