/*
 * Keeps an in-memory list of items and builds each row through a holder made by the creator that
 * setViewHolderClass installs. getView makes a holder and its view only when the list offers no
 * recycled view, and stores the holder as the view's tag. On reuse it reads the holder back from
 * the tag, so setViewHolderClass must be called before the list first asks for a view. append and
 * removeAll change the list and tell the list view to redraw.
 */
package com.solrovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrovo.base.ViewHolderBase;
import com.solrovo.inter.ViewHolderCreator;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are built and filled by a ViewHolderBase, one holder per row view.
 */
public class ListViewDataAdapter<ItemDataType> extends BaseAdapter {
    private final List<ItemDataType> mItemDataList = new ArrayList<ItemDataType>();
    private ViewHolderCreator<ItemDataType> mViewHolderCreator;

    /**
     * The holder class is made by reflection; an inner class gets enclosingInstance as its outer
     * instance.
     */
    public void setViewHolderClass(final Object enclosingInstance, final Class<?> viewHolderClass) {
        mViewHolderCreator = new ViewHolderCreator<ItemDataType>() {
            @SuppressWarnings("unchecked")
            @Override
            public ViewHolderBase<ItemDataType> createViewHolder() {
                try {
                    // Takes the first declared constructor. One with no parameters is called as
                    // is; any other gets enclosingInstance as its single argument, which matches
                    // the hidden outer parameter of an inner class.
                    Constructor<?> constructor = viewHolderClass.getDeclaredConstructors()[0];
                    constructor.setAccessible(true);
                    return (ViewHolderBase<ItemDataType>) (constructor.getParameterTypes().length == 0
                            ? constructor.newInstance() : constructor.newInstance(enclosingInstance));
                } catch (Exception e) {
                    // Any reflection failure, including a constructor that needs more than one
                    // argument, surfaces as an unchecked exception when the row is built.
                    throw new IllegalStateException("can't create " + viewHolderClass, e);
                }
            }
        };
    }

    public void append(ItemDataType itemData) {
        mItemDataList.add(itemData);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mItemDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemDataList.size();
    }

    @Override
    public ItemDataType getItem(int position) {
        return mItemDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item across removeAll and
        // append.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase<ItemDataType> holder;
        if (convertView == null) {
            holder = mViewHolderCreator.createViewHolder();
            convertView = holder.createView(LayoutInflater.from(parent.getContext()));
            // The tag lets a recycled view find its holder again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBase<ItemDataType>) convertView.getTag();
        }
        holder.showData(position, getItem(position));
        return convertView;
    }
}
