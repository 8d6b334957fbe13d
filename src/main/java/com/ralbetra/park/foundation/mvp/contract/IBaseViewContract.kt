package com.ralbetra.park.foundation.mvp.contract

/**
 * A view that a presenter can be bound to.
 */
interface IBaseViewContract
