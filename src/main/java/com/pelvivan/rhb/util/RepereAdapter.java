/*
 * Feeds a pager with one page per Repere, each showing its title, its text and an image decoded
 * from assets. Pages are inflated on demand in instantiateItem, added to the container, and
 * removed again in destroyItem. The page view itself is the key object, and isViewFromObject
 * checks it by identity.
 */
package com.pelvivan.rhb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivan.rhb.R;
import com.pelvivan.rhb.data.Repere;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RepereAdapter extends PagerAdapter {
    private ArrayList<Repere> reperes;
    private Context ctx;
    public RepereAdapter(ArrayList<Repere> reperes,Activity c){
        this.reperes = reperes;
        ctx = c;
    }
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent because the page is added to the collection by hand below.
        View v = inflater.inflate(R.layout.repere, null);
        Repere r = reperes.get(position);
        ((TextView)v.findViewById(R.id.titre)).setText(r.getTitre());
        ((TextView)v.findViewById(R.id.content)).setText(r.getTexte());
        // If the image asset cannot be opened, the error is printed and the page still shows its
        // text. The image view becomes visible only after a successful open.
        try {
            InputStream in = ctx.getAssets().open(r.getImgPath());
            Bitmap b = BitmapFactory.decodeStream(in);
            v.findViewById(R.id.image).setVisibility(View.VISIBLE);
            ((ImageView)v.findViewById(R.id.image)).setImageBitmap(b);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The view must be added here and returned as the key, since destroyItem removes that same
        // object.
        collection.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return reperes.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }
}
