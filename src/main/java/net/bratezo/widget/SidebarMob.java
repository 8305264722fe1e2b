/*
 * Draws the letters A to Z and '#' in equal cells down the view and maps a touch's height to one
 * of them. onTouchEvent looks that letter up among the list adapter's sections and scrolls there.
 * setListView must be called before the first touch, because the touch handler reads the list.
 */
package net.bratezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter bar beside the contact list: touching a letter scrolls the list to the first row of
 * the adapter section (header) with that letter.
 */
public class SidebarMob extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint paint;
    private ListView listView;

    public SidebarMob(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = (float) getHeight() / LETTERS.length;
        // Text is 80% of the smaller of cell height and view width, so the letters fit a narrow
        // bar.
        paint.setTextSize(Math.min(height, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            // Baseline sits 80% of the way down each cell; e.g. a 540 px view gives 20 px cells
            // and puts the first letter's baseline at 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() * LETTERS.length / getHeight());
            // Clamped so a touch dragged above or below the view picks the first or last letter;
            // e.g. y 100 of a 540 px view gives 5, "F".
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (listView.getAdapter() instanceof SectionIndexer) {
                SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
                Object[] sections = indexer.getSections();
                for (int i = 0; i < sections.length; i++) {
                    // Sections must equal the letter strings; a letter with no section leaves the
                    // list where it is.
                    if (LETTERS[index].equals(sections[i])) {
                        listView.setSelection(indexer.getPositionForSection(i));
                        break;
                    }
                }
            }
        }
        // Returning true keeps the MOVE events that follow a press coming to this view.
        return true;
    }
}
