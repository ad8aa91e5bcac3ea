/*
 * An Android view that draws the current simulation frame and turns taps on marked icons into
 * actions. Each onDraw asks the hosting MainActivity's core for the items to show and lays out the
 * bitmap set for the view size. It then scales the set uniformly, centres it, draws every sprite
 * and rebuilds the list of clickable regions. The touch listener matches a tap against those
 * regions, and through performClick the click listener passes the matched action to the activity.
 * The view must live in a MainActivity, since both paths cast the context to it.
 */
package garsano.visualizer.platform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import garsano.simulator.platform.Core;
import garsano.visualizer.common.ItemsToDisplay;
import garsano.visualizer.common.MyBitmap;

import eu.brinolio.ants.MainActivity;
import eu.brinolio.ants.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class VisualizationPanel extends View {

    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    private Paint _paint;

    /**
     * Rebuilt on each draw from the sprites that have an action, so taps match what was drawn
     * last.
     */
    private final List<ClickableRegion> _clickableRegions = new LinkedList<>();
    private float _startX;
    private float _startY;
    /**
     * The action chosen by the touch listener for the click listener to consume; -1 means none.
     */
    private int _action = -1;


    private class ClickableRegion {

        private final Rect _rect;
        private final int _action;

        public ClickableRegion(Rect rect, int action) {
            _rect = rect;
            _action = action;
        }
    }

    public VisualizationPanel(Context context) throws IOException {
        super(context);
        init(null, 0);
    }

    public VisualizationPanel(Context context, AttributeSet attrs) throws IOException {
        super(context, attrs);
        init(attrs, 0);
    }

    public VisualizationPanel(Context context, AttributeSet attrs, int defStyle) throws IOException {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) throws IOException {

        _paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        _paint.setColor(0xff788ca3);

       // Fires for any click but forwards only an action set by the touch listener, then clears it
       // so that a later plain click does nothing.
       setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_action >= 0) {
                    ((MainActivity)getContext()).editIconClicked(_action);
                }
                _action = -1;
            }
        });

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent evt) {

                if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                    _startX = evt.getX();
                    _startY = evt.getY();
                }
                else if (evt.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts only if both the down point and the up point lie inside the
                    // same region; the first matching region in draw order wins.
                    for (ClickableRegion r : _clickableRegions) {
                        if (r._rect.contains(Math.round(evt.getX()), Math.round(evt.getY())) && r._rect.contains(Math.round(_startX),Math.round( _startY))) {
                            _action = r._action;
                            performClick();
                            break;
                        }
                    }
                    _startX = -1;
                    _startY = -1;
                }
                // Returning true consumes every event, so clicks come only from the performClick
                // call above.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The background colour is refreshed from Core on every draw.
        setBackgroundColor(Core.getBackgroundColor());

        super.onDraw(canvas);

        _clickableRegions.clear();

        final int panelWidth = getWidth();
        final int panelHeight = getHeight();

        // A null result means there is nothing to draw, so the please-wait text is shown instead.
        ItemsToDisplay itemsToDisplay = ((MainActivity) getContext()).getCore().createBitmap();
        if(itemsToDisplay == null) {
            _paint.setTextSize(panelWidth / 20.0f);
            String s = getContext().getString(R.string.please_wait);
            float textWidth = _paint.measureText(s);
            float x = (panelWidth - textWidth) / 2;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline to
            // put the text's vertical middle at the view centre.
            float yPos = (canvas.getHeight() / 2f) - ((_paint.descent() + _paint.ascent()) / 2f) ;
            canvas.drawText(s, x, yPos, _paint);
        }
        else if(itemsToDisplay._bitmapSet != null){

            // Layout must run before the totals are read, because it is what sets them.
            itemsToDisplay._bitmapSet.layoutBitmaps(panelWidth, panelHeight);

            int width = itemsToDisplay._bitmapSet.getTotalWidth();
            int height = itemsToDisplay._bitmapSet.getTotalHeight();
            // One uniform scale fits the whole set, and the leftover space is split evenly on both
            // sides. Example: a 1000x500 view and a 200x200 set give ratio 2.5, offsetX 250 and
            // offsetY 0.
            double ratio = Math.min(panelWidth / (double) width, panelHeight / (double) height);

            int offsetX = (int) Math.round(Math.max(0, (panelWidth - width * ratio) / 2.0));
            int offsetY = (int) Math.round(Math.max(0, (panelHeight - height * ratio) / 2.0));

            for(MyBitmap bitmap : itemsToDisplay._bitmapSet.getBitmaps()) {

                for (SpriteToDraw sprite : bitmap._sprites) {

                    if (sprite._drawable != null) {
                        // Each edge maps from bitmap coordinates through the bitmap offset, the
                        // scale and the centring offset, and each edge is rounded separately.
                        int left =     offsetX +     (int) Math.round((bitmap._offsetX + sprite._x) * ratio);
                        int top =      offsetY +     (int) Math.round((bitmap._offsetY + sprite._y) * ratio);
                        int right =    offsetX +     (int) Math.round((bitmap._offsetX + sprite.getRight()) * ratio);
                        int bottom =   offsetY +     (int) Math.round((bitmap._offsetY + sprite.getBottom()) * ratio);

                        sprite._drawable.setBounds(left, top, right, bottom);
                        sprite._drawable.draw(canvas);

                        if(sprite._action >= 0) {
                            // The hit area is padded by 10 pixels on every side beyond the drawn
                            // bounds.
                            _clickableRegions.add(new ClickableRegion(new Rect(left - 10, top - 10, right + 10, bottom + 10), sprite._action));
                        }
                    }
                    else if (sprite._bitmap != null) {
                        // The source rectangle is in the bitmap's own pixels. _paddingLeft, like
                        // _width, is zoomed, so it is scaled back by the sprite's zoom.
                        int bitmapWidth = sprite._bitmap.getWidth();
                        // Example: a sprite 80 wide with padding 20, from a bitmap 200 pixels
                        // wide, starts the source at 20*200/100 = 40, so the left 40 pixels are
                        // not drawn.
                        canvas.drawBitmap(sprite._bitmap,
                                new Rect(sprite._paddingLeft * bitmapWidth / (sprite._width + sprite._paddingLeft), 0, bitmapWidth, sprite._bitmap.getHeight()),
                                new Rect(
                                        offsetX + (int) Math.round((bitmap._offsetX + sprite._x) * ratio),
                                offsetY + (int) Math.round((bitmap._offsetY + sprite._y) * ratio),
                                offsetX + (int) Math.round((bitmap._offsetX + sprite.getRight()) * ratio),
                                offsetY + (int) Math.round((bitmap._offsetY + sprite.getBottom()) * ratio)
                                ),
                                _paint
                        );
                    }
                    else if (sprite._string != null)  {
                        // Text size scales with the layout like the sprites do: 180 units at ratio
                        // 1.
                        _paint.setTextSize((float) (180 * ratio));

                        float x = offsetX + (int) Math.round((bitmap._offsetX + sprite._x) * ratio);

                        if(sprite._paddingLeft == 1) {   // text align = right
                            x -= _paint.measureText(sprite._string);
                        }

                        canvas.drawText(
                                sprite._string,
                                x,
                                offsetY + (int) Math.round((bitmap._offsetY + sprite._y) * ratio),
                                _paint
                        );

                    }
                }
            }

            // Debug lines start at the horizontal centre and stack downward in steps of one
            // fiftieth of the width.
            if (itemsToDisplay._displayDebugMessages) {
                _paint.setTextSize(panelWidth / 50.0f);
                float x = panelWidth / 2.0f;
                float y = panelWidth / 50.0f;
                canvas.drawText("Start: " + DATE_FORMAT.format(new Date(itemsToDisplay._firstTimepoint)), x, y, _paint);
                canvas.drawText("Last: " + DATE_FORMAT.format(new Date(itemsToDisplay._lastTimepoint)), x, 2 * y, _paint);
                canvas.drawText("Now: " + DATE_FORMAT.format(new Date(System.currentTimeMillis())), x, 3 * y, _paint);
            }
        }
    }
}
