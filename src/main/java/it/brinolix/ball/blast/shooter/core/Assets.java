/*
 * Holds one shared set of game graphics: texture atlases, a UI skin and a bitmap font. Callers
 * take the single instance from getInstance and call load once to read everything from internal
 * files; until then the getters return null. loadLevelBackground replaces the level background on
 * demand, and dispose releases each resource that exists.
 */
package it.brinolix.ball.blast.shooter.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Assets {

    /**
     * Fixed at 720 and changed nowhere here; getReferenceWidth returns it.
     */
    private static int referenceWidth=720;
    private static Assets instance;

    //Atlas per la gestione grafica del gioco e l'uso del pack
    private TextureAtlas packAtlas;
    private TextureAtlas uiAtlas;
    //Atlas per la gestione delle fonts
    private TextureAtlas fontAtlas;
    private Skin skin;
    private com.badlogic.gdx.graphics.g2d.BitmapFont font;
    //Atlas per la gestione della background immagine
    private TextureAtlas levelBackgroundAtlas;
    private TextureAtlas backgroundAtlas;
    private TextureAtlas menuBackgroundAtlas;

    /**
     * Creates the instance lazily on the first call without loading anything, so load must still
     * be called separately.
     */
    public static Assets getInstance() {
        if(instance==null)
            instance=new Assets();

        return instance;
    }

    public void dispose()
    {
        if(uiAtlas!=null)
            uiAtlas.dispose();
        if(packAtlas!=null)
            packAtlas.dispose();
        if(fontAtlas!=null)
            fontAtlas.dispose();
        if(skin!=null)
            skin.dispose();

        if(levelBackgroundAtlas!=null)
            levelBackgroundAtlas.dispose();

        if(menuBackgroundAtlas!=null)
            menuBackgroundAtlas.dispose();
        if(backgroundAtlas!=null)
            backgroundAtlas.dispose();
        if(font!=null)
            font.dispose();
    }

    public TextureAtlas getPackAtlas() {
        return packAtlas;
    }

    public TextureAtlas getBackgroundAtlas() {
        return backgroundAtlas;
    }

    public BitmapFont getFont() {
        return font;
    }

    /**
     * Disposes the atlas from the previous call first, so anything it returned earlier must not be
     * drawn afterwards. The number is appended to the file name, e.g. 3 reads background3.png,
     * which is stored as region scenary.
     */
    public TextureAtlas loadLevelBackground(int number)
    {
        if(levelBackgroundAtlas!=null)
            levelBackgroundAtlas.dispose();

        levelBackgroundAtlas=new TextureAtlas();
        levelBackgroundAtlas.addRegion("scenary",new TextureRegion(new Texture(Gdx.files.internal("data\\images\\background"+number+".png"))));
        return levelBackgroundAtlas;
    }
    public int getReferenceWidth() {
        return referenceWidth;
    }

    /**
     * Restituisce la skin
     * @return skin
     */
    public Skin getSkin() {
        return skin;
    }

    /**
     * Restituisce il glyph associato al codice
     * @param value codice del carattere
     * @return glyph
     */
    public TextureRegion getRegion(int value) {
        // Finds the font atlas region named atlas whose index is the character code, e.g. 48 for
        // the digit 0, so it needs the font atlas from load.
        return fontAtlas.findRegion("atlas",value);
    }

    /**
     * Carica la risorse atlas
     *
     */
    public void load() {

        packAtlas=new TextureAtlas(Gdx.files.internal("data/images/pack.atlas"));
        uiAtlas=new TextureAtlas(Gdx.files.internal("data/ui/uiskin.pack"));
        // A failure to read the font atlas is only printed. fontAtlas then stays null, so
        // getRegion cannot be used, while the other resources still load.
        try {
            fontAtlas=new TextureAtlas(Gdx.files.internal("data/fonts/poetsen.atlas"));

        } catch (Exception e) {
            e.printStackTrace();
        }
       backgroundAtlas=new TextureAtlas();
       backgroundAtlas.addRegion("background",new TextureRegion(new Texture(Gdx.files.internal("data\\images\\background.png"))));

        menuBackgroundAtlas=new TextureAtlas();
        menuBackgroundAtlas.addRegion("backMenu",new TextureRegion(new Texture(Gdx.files.internal("data\\images\\backmenu.png"))));


        // The skin is built on uiAtlas, so uiAtlas must be loaded before this line.
        skin=new Skin(Gdx.files.internal("data/ui/uiskin.json"),uiAtlas);
        font=new BitmapFont(Gdx.files.internal("data/fonts/FranklinDC.fnt"));
    }
}
