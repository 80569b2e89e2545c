/*
 * Binds one nearby goods item into an item_near row: createView keeps the icon, name, memo,
 * distance and root views, and showData fills them from a GoodsEneity. showData also makes the row
 * open GoodDetaiActivity with the item's id. showData relies on the context captured in
 * createView. Besides name and memo, the row shows the item's address and distance in one text
 * view.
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
import com.solrovo.activity.GoodDetaiActivity;
import com.solrovo.base.ViewHolderBase;
import com.solrovo.contants.Url;
import com.solrovo.eneity.GoodsEneity;

public class NearHolder extends ViewHolderBase<GoodsEneity> {

    private ImageView mImgPicture;
   private TextView mName , mDistance ,mMemo ;
    private Context context ;
    private LinearLayout llayout_root ;
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        View view = layoutInflater.inflate(R.layout.item_near, null);
        mImgPicture = (ImageView) view.findViewById(R.id.image_icon);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mMemo = (TextView) view.findViewById(R.id.tv_memo);
        mDistance = (TextView) view.findViewById(R.id.tv_distance);
        llayout_root = (LinearLayout) view.findViewById(R.id.llayout_root) ;
        return view;
    }

    @Override
    public void showData(int position,final GoodsEneity itemData) {

        // The picture is loaded from the message upload folder under IMAGE_ROOT; the avatar mipmap
        // stands in when loading fails.
        Picasso.with(context).load(Url.IMAGE_ROOT+"upload/message/"+itemData.getImage_url()).error(R.mipmap.avatar).into(mImgPicture);
        mName.setText(checkNull(itemData.getName()));
        mMemo.setText(checkNull(itemData.getMemo()));
        // Address and distance each pass through checkNull and are then joined with no separator;
        // a null address with a distance of "300m" gives "300m".
        mDistance.setText(checkNull(itemData.getAddress())+checkNull(itemData.getDistance()));

        // Replaced on every bind, so a recycled row opens the item it now displays.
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
     * Null, the text "null" and "" all map to ""; any other value is returned as given.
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
