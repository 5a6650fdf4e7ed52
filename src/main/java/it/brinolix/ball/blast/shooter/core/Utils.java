/*
 * Static helpers that read an Android drawable from app assets, wrap a texture region as a tinted
 * scene2d drawable, test parity and open the system share chooser for a text message.
 */
package it.brinolix.ball.blast.shooter.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Returns null when the asset cannot be opened or read. Once the stream is opened, it is
     * closed in every case.
     */
    public static Drawable loadDrawable(Context context, String source) {
        InputStream content = null;
        Drawable drawable = null;
        try {
            content = context.getAssets().open(source);
            drawable = Drawable.createFromStream(content, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        }
        return drawable;
    }

    /**
     * The return type is named in full because the imported Drawable is Android's class. Each call
     * makes its own Sprite carrying the tint.
     */
    public static com.badlogic.gdx.scenes.scene2d.utils.Drawable createDrawable(TextureRegion region, Color tint) {
        Sprite sprite = new Sprite(region);
        sprite.setColor(tint);
        return new SpriteDrawable(sprite);
    }

    public static boolean isEven(int number){
        // Negative odd numbers leave a remainder of -1, so -3, for example, still counts as odd.
        return( number % 2 == 0 ? true : false);
    }

    /**
     * Condivide il messaggio
     * @param context
     * @param name_game
     * @param description
     */
    public static void share(Context context, String name_game, String description)
    {
        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,name_game);
        intent.putExtra(android.content.Intent.EXTRA_TEXT,description);
        context.startActivity(Intent.createChooser(intent,"Share: "+name_game));

    }

}
