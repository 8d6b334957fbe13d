/*
 * Wraps one nullable latestVersion flag, so it can be true, false or null.
 */
package com.ralbetra.shop.data.bean

data  class VRConfigBean(
        var latestVersion: Boolean?
)
