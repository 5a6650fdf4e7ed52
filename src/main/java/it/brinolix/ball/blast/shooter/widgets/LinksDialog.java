/*
 * An Android dialog that shows a two-column, scrollable grid of icon buttons read from a JSON
 * asset, each opening its URL in an external viewer. Entries are shuffled before buttons are
 * built, so icon order changes each time the dialog is created. The OK button closes the dialog,
 * disposes the asset and sound singletons and ends the process.
 */
package it.brinolix.ball.blast.shooter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import it.brinolix.ball.blast.shooter.R;
import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import it.brinolix.ball.blast.shooter.core.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksDialog extends Dialog {

    final Context context;
    int width;
    int height;
    Button okButton;
    ViewGroup.LayoutParams layoutParams;
    public LinksDialog(final Context context, int widthPixels,int heightPixels) {
        super(context);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context=context;

       this.width = widthPixels;
        this.height = heightPixels;
        // The content view must be set before the findViewById calls below, which would otherwise
        // return null.
        super.setContentView(R.layout.dialog_layout);

        okButton = findViewById(R.id.OkButton);
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Shared resources are disposed before System.exit(0), which ends the whole app
                // rather than only closing the dialog.
                LinksDialog.super.dismiss();
                Assets.getInstance().dispose();
                SoundManager.getInstance().dispose();
                System.exit(0);
            }
        });

        GridLayout gridLayout = findViewById(R.id.gridContainer);
        gridLayout.setColumnCount(2);

        int w = width/2;
        // Icon side is three fifths of half the dialog width, using integer division: width 1080
        // gives w 540 and size 324.
        int size =Math.round(Math.round(w)*3/5);
        ScrollView scroll = findViewById(R.id.scroll);
        ViewGroup.LayoutParams scrollParams = scroll.getLayoutParams();
        // The scroll area takes 87 percent of the given height: 1920 gives 1670 after truncation.
        scrollParams.height = (int) (height*(0.87f));
        JSONArray arrayLinks = new JSONArray();
        List<JSONObject> remaining = new ArrayList<JSONObject>();
        int i;
        // A parse error or missing key stops building silently, and any buttons added before it
        // stay in the grid.
        try {


            // Expects a JSON array of objects, each with string fields url and icon.
            JSONArray links = new JSONArray(Gdx.files.internal("data/images/links.json").readString());
            for(i=0; i<links.length(); i++){

                remaining.add(links.getJSONObject(i));
            }

            // move the links into arrayLinks in random order
            i=0;
            // Removing a random element on each pass gives every ordering an equal chance. The
            // loop ends once remaining is empty.
            while(remaining.size()!=0){
                int randomIndex = MathUtils.random(0,remaining.size()-1);
                arrayLinks.put(i,remaining.get(randomIndex));
                i++;
                remaining.remove(randomIndex);

            }

            for (i=0; i<arrayLinks.length();i++){
                JSONObject jsonObject = arrayLinks.getJSONObject(i);
                final String url =jsonObject.getString("url");
                String icon =jsonObject.getString("icon");


                ImageButton imgButton = new ImageButton(context);
                // The icon path is relative to data/images/, and the bounds make the drawable size
                // by size.
                Drawable d= Utils.loadDrawable(context,"data/images/"+icon);
                d.setBounds(0,0,size,size);
                imgButton.setImageDrawable(d);
                imgButton.setOnClickListener(  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);

                    }
                } );

                gridLayout.addView(imgButton);
                // Read after addView because GridLayout supplies the layout params when the view
                // is added.
                layoutParams= imgButton.getLayoutParams();
                layoutParams.height=size;
                layoutParams.width=size;
                imgButton.setLayoutParams(layoutParams);
                imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch(JSONException e){
        }

	}

}
