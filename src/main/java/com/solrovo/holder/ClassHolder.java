/*
 * Binds one category item into a list row: createView inflates item_class and keeps its image,
 * name and root views, then showData fills them from a ClassEneity and sets what a tap on the row
 * does. showData has no context parameter, so it uses the context captured from the inflater in
 * createView for Picasso and for starting activities; createView therefore has to run first.
 */
package com.solrovo.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.R;
import com.solrovo.activity.ListActivity;
import com.solrovo.activity.PublishTwoActivity;
import com.solrovo.base.ViewHolderBase;
import com.solrovo.contants.Url;
import com.solrovo.eneity.ClassEneity;

/**
 * 类型
 */

public class ClassHolder extends ViewHolderBase<ClassEneity> {

    private ImageView mImgPicture;
    private TextView mName;
    private Context context ;
    private LinearLayout llayout_root;
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext() ;
        View view = layoutInflater.inflate(R.layout.item_class, null);
        mImgPicture = (ImageView) view.findViewById(R.id.image) ;
        mName = (TextView) view.findViewById(R.id.tv_name);
        llayout_root = (LinearLayout) view.findViewById(R.id.llayout_root);
        return view;
    }

    @Override
    public void showData(int position,final ClassEneity itemData) {

        // The image address is IMAGE_ROOT, then the category upload folder, then the item's file
        // name; if loading fails, Picasso shows the avatar mipmap instead.
        Picasso.with(context).load(Url.IMAGE_ROOT+"upload/category/"+itemData.getUrl()).error(R.mipmap.avatar).into(mImgPicture);
        mName.setText(itemData.getName());
        // The listener is set again on every bind and replaces the earlier one, so a reused row
        // opens the item it currently shows.
        llayout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Flag "0" opens ListActivity with the item's id and title. Any other flag opens
               // PublishTwoActivity with the id under the key catId.
               if (itemData.getFlag().equals("0")){
                   Intent intent = new Intent(context , ListActivity.class);
                   Bundle bundle = new Bundle() ;
                   bundle.putString("id" , itemData.getId());
                   bundle.putString("title" , itemData.getName());
                   intent.putExtras(bundle);
                   context.startActivity(intent);
               }else{
                   Intent intent = new Intent(context , PublishTwoActivity.class);
                   Bundle bundle = new Bundle() ;
                   bundle.putString("catId" , itemData.getId());
                   intent.putExtras(bundle);
                   context.startActivity(intent);
               }
            }
        });

    }
    /**
     * Maps null, the literal text "null" and the empty string to "" and returns any other value
     * unchanged; for example "null" gives "" while "Books" stays "Books".
     */
    public String checkNull(String value){
        if(value == null )
            return "" ;
        if(value.equals("null")){
            return "";
        }
        if(value.length() > 0){
            return value  ;
        }else{
            return  "";
        }
    }
}
