package com.ralbetra.shop.data.bean;

import java.util.List;

/**
 * 分类栏目，rightVOList 是栏目下的图标项
 *
 * tag is not sent by the server: the classify page sets it to the item's position.
 */
public class ClassifyTitleBean {

    private int id;
    private String categoryName;
    private int categoryType;
    private String tag;
    private List<IconBean> rightVOList;

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<IconBean> getRightVOList() {
        return rightVOList;
    }
}
