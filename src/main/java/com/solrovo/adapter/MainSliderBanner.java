/*
 * Builds one slider banner page per JSON item: it inflates the item layout, center-crops the image
 * view and has Picasso load the picture named by the item's "imgName" from the banner upload
 * folder under the image root. Each page keeps its item as the view tag. The base controller's
 * adapter calls createView on demand, passing the wrapped data index.
 */
package com.solrovo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solrovo.R;
import com.solrovo.banner.SliderBanner;
import com.solrovo.banner.SliderBannerController;
import com.solrovo.contants.Url;
import com.solrovo.json.JsonData;

public class MainSliderBanner extends SliderBannerController{
    /**
     * Held only so Picasso can be given a Context when each page loads its picture.
     */
    private Context context;
    public MainSliderBanner(SliderBanner sliderBanner, Context context){
        super(sliderBanner);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater, int position, final JsonData item) {
        // Inflated with no parent, so the XML root's layout params are not applied; the lint
        // warning for that is suppressed above.
        View itemView = inflater.inflate(R.layout.view_slider_banner_item, null);
        ImageView img = (ImageView)itemView.findViewById(R.id.img_banner_item);
        img.setAdjustViewBounds(false);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String pic = item.optString("imgName");
        // A null or empty name skips loading, leaving the page without a picture; a name like
        // "a.jpg" loads IMAGE_ROOT + "upload/banner/a.jpg".
        if(pic!=null&&pic.length()>0) {
            Picasso.with(context).load(Url.IMAGE_ROOT + "upload/banner/" + pic).into(img);
        }
        itemView.setTag(item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return itemView;
    }
}
