/*
 * Binds one goods item into a main-list row: createView inflates item_main and keeps its picture,
 * name, memo and root views, then showData fills them from a GoodsEneity. showData relies on the
 * context stored in createView for loading the image and for navigation, so createView must come
 * first. Tapping the row opens GoodDetaiActivity with the item's id.
 */
package com.solrovo.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.R;
import com.solrovo.activity.GoodDetaiActivity;
import com.solrovo.base.ViewHolderBase;
import com.solrovo.contants.Url;
import com.solrovo.eneity.GoodsEneity;

public class MainHolder extends ViewHolderBase<GoodsEneity> {

    private ImageView mImgPicture;
    private TextView mName ;
    private TextView mMemo ;
    private RelativeLayout llayout_root;
    private Context context ;
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext() ;
        View view = layoutInflater.inflate(R.layout.item_main, null);
        mImgPicture = (ImageView) view.findViewById(R.id.img_newgoods01) ;
        mName = (TextView) view.findViewById(R.id.tv_01);
        mMemo = (TextView) view.findViewById(R.id.tv_memo01) ;
        llayout_root = (RelativeLayout) view.findViewById(R.id.rlayout_newgoods_one);
        return view;
    }

    @Override
    public void showData(int position,final GoodsEneity itemData) {

        // Images come from the message upload folder under IMAGE_ROOT, with the avatar mipmap
        // shown if loading fails.
        Picasso.with(context).load(Url.IMAGE_ROOT+"upload/message/"+itemData.getImage_url()).error(R.mipmap.avatar).into(mImgPicture);
        // checkNull keeps a missing name, or a server value of "null", from showing up as text.
        mName.setText(checkNull(itemData.getName()));
        mMemo.setText(checkNull(itemData.getMemo()));

        // Set again on each bind, so a reused row's tap carries the id of the item now shown.
        llayout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context , GoodDetaiActivity.class) ;
                Bundle bundle = new Bundle();
                bundle.putString("id" , itemData.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }
    /**
     * Null, "null" and "" all become "", so a memo of "null" shows nothing.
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
