/*
 * A scroll pane whose content is a single-row Table of pages. After any pan, drag or fling ends,
 * it scrolls so the nearest page is centered. act tracks motion across frames in the panning flag
 * and calls snapToPage once motion stops, while setWidth keeps each page cell as wide as the pane.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class PagedScrollPane extends ScrollPane {

    private boolean panning = false;
    private Table table;

    public PagedScrollPane () {
        super(null);
        initTable();
    }


    private void snapToPage () {
        float width = getWidth();
        float scrollX = getScrollX();
        float maxX = getMaxX();
        // At or past either end no snap happens, so the pane can rest at its first or last scroll
        // position.
        if (scrollX >= maxX || scrollX <= 0) return;
        Array<Actor> actors = table.getChildren();
        if (actors.size == 0) return;
        float pageX = 0, pageWidth = 0;
        // Picks the first page whose midpoint lies right of scrollX. If there is none, the loop
        // leaves the last page selected.
        for(Actor a:actors) {
            pageX = a.getX();
            pageWidth = a.getWidth();
                        if (scrollX < pageX + pageWidth * 0.5) break;
        }
        // Centers the chosen page. With pane width 400, pages 300 wide at x 0, 350 and 700, and
        // scrollX 200, page 1 is picked and the target is 350 - 50 = 300, clamped to 0..maxX.
        setScrollX(MathUtils.clamp(pageX
            - (width - pageWidth) / 2, 0, maxX));
    }


    private void initTable () {
        this.table = new Table();
        table.defaults().space(50);
        // Calls the superclass setWidget because the override below throws.
        super.setWidget(table);
    }


    public void addPage (Actor actor) {
        table.add(actor).expandY().fillY();
    }


    @Override public void act (float delta) {
        super.act(delta);
        // panning remembers that motion was seen on an earlier frame, so the snap runs once, on
        // the first frame with no motion.
        if (panning && !isPanning() && !isDragging() && !isFlinging()) {
            panning = false;
            snapToPage();
        } else if (isPanning() || isDragging() || isFlinging()) {
            panning = true;
        }
    }


    public void setPageSpacing (float pageSpacing) {
        // Guards against calls before initTable has created the table.
        if (this.table != null) {
            // Defaults cover pages added later. Existing cells are updated in the loop, and
            // invalidate lays them out again.
            this.table.defaults().space(pageSpacing);
            Array<Cell> cells = this.table.getCells();
            for(Cell c: cells){
                     c.space(pageSpacing);
            }
            this.table.invalidate();
        }
    }


    @Override public void setWidget (Actor widget) {
        throw new UnsupportedOperationException("Use PagedScrollPane#addPage.");
    }


    @Override public void setWidth (float width) {
        super.setWidth(width);
        if (this.table != null) {
            Array<Cell> cells = this.table.getCells();
            for (Cell c:cells){
            c.width(width);
            }
            this.table.invalidate();
        }
    }

}
