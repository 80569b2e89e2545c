/*
 * Factory supplying a fresh ViewHolderBase for one item type.
 */
package com.solrovo.inter;

import com.solrovo.base.ViewHolderBase;

public interface ViewHolderCreator<ItemDataType> {
    ViewHolderBase<ItemDataType> createViewHolder();
}
