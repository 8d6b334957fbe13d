package com.ralbetra.park.business.widget;

/**
 * Implementations supply each wheel item as text by position, plus the item count.
 */
public interface WheelAdapter {
  
    /**
     * 获取指定位置的文本项.
     *
     * @param index   列表项位置
     * @return 位置index的项目
     */
    String getItem(int index);
  
    /**
     * @return 返回数据项的数量
     */
    int getItemsCount();
  
    int getMaximumLength();
}
