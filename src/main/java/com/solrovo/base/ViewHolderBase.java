package com.solrovo.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The holder of one list row: builds the row view once, then shows each item in it.
 */
public abstract class ViewHolderBase<ItemDataType> {

    public abstract View createView(LayoutInflater layoutInflater);

    public abstract void showData(int position, ItemDataType itemData);
}
