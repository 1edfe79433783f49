/*
 * Draws a 4x4 captcha grid in which the user must touch every cell holding a crown and no empty
 * cell. A map index from 0 to 10, picked at random, selects a layout of cell states from
 * CaptchaMaps. Down and move touches change those states in place. Each redraw rebuilds the cell
 * coordinates from the view height, then paints crowns and colored fills. The coordinates exist
 * only after the first onDraw, so touches before then select nothing, and results go out through
 * the optional listener set with setListener.
 */
package me.zensanex.activity.views.captcha;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

import me.zensanex.R;
import me.zensanex.core.utils.Logger;

public class CaptchaView extends View {

	private static final String TAG = CaptchaView.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final float REACH = 5f;
	private static final float STROKE_WIDTH = 3f;
	private static final int GRID_SIZE = 4;
	
	/**
	 * Recomputed on every draw as the view height divided by GRID_SIZE; integer division drops the
	 * remainder, so a height of 402 gives 100.
	 */
	private int SIZE; // Width of square
	private Context context;

	private Path movePath;
	private float moveX, moveY;
	private Paint linePaint, crownPaint, movePaint, fillPaint;

	private Rect rect;

	private CaptchaListener listener;

	private int fillSuccessColor;
	private int fillWrongColor;

	/**
	 * Bottom-right corner of each cell, filled by drawGrid; the first index follows x and the
	 * second follows y, and map uses the same indexing.
	 */
	private XY grid[][] = new XY[GRID_SIZE][GRID_SIZE];

	private int itemIcon = R.drawable.captcha_crown;
	private Bitmap crownBitmap;

	/**
	 * Cell states as FieldType values, indexed like grid and changed in place by touches.
	 */
	private int[][] map;
	
	private int viewSize; // Height of the view

	public CaptchaView(Context context) {
		super(context);
		init(context, null);
	}

	public CaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CaptchaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public void setListener(CaptchaListener listener){
		this.listener = listener;
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		
		Resources.Theme theme = context.getTheme();
		TypedArray t = theme.obtainStyledAttributes(attrs, R.styleable.CaptchaView, 0, 0);
		// The finally block recycles the typed array even if a lookup throws.
		try {
			// attribute indices: 0 = success color, 1 = wrong color, 2 = item icon
			fillSuccessColor = t.getColor(0,
															  getResources().getColor(R.color.captcha_right_field));
			fillWrongColor = t.getColor(1,
															getResources().getColor(R.color.captcha_wrong_field));
			itemIcon = t.getResourceId(2, R.drawable.captcha_crown);
		} finally {
			t.recycle();
		}

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xFFFFFFFF);
		linePaint.setStrokeWidth(STROKE_WIDTH);
		linePaint.setStyle(Paint.Style.STROKE);
		
		crownPaint = new Paint();
		crownPaint.setAntiAlias(true);
		crownPaint.setFilterBitmap(true);
		crownPaint.setDither(true);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		rect = new Rect(0,0,0,0);
		
		crownBitmap = BitmapFactory.decodeResource(context.getResources(), itemIcon);
		// nextInt(11) gives a map index from 0 to 10.
		map = CaptchaMaps.getMap(new Random().nextInt(11));
	}

	private void startTouch(float x, float y) {
		selectionLogic(x, y);
		// The completion check runs on every down and move event, so once the grid is complete
		// onComplete fires again on each later event.
		if (isComplete() && listener != null) listener.onComplete();

		invalidate(); // redraw needed
	}

	private void clearMoveCanvas() {
		movePath.reset();
		invalidate(); // redraw needed
	}

	private void moveTouch(float x, float y) {
		selectionLogic(x, y);
		if (isComplete() && listener != null) listener.onComplete();

		invalidate(); // redraw needed
	}
	
	/**
	 * Hit-tests the point against each cell's box, which runs from its corner minus SIZE up to the
	 * corner. With SIZE 100, a touch at (150, 250) matches grid[1][2], whose corner is (200, 300).
	 * A filled cell becomes CORRECT, an empty one becomes WRONG and reports onError, and cells
	 * already chosen keep their state.
	 */
	private void selectionLogic(final float x, final float y) {
		loop:
		for (int i = 0; i < GRID_SIZE; i++) { // ROW
			for (int j = 0; j < GRID_SIZE; j++) { // COLUMN
				XY xy = grid[i][j];
				if (xy == null) continue;
				// Both edges count as inside, so a point on a shared edge goes to the earlier cell
				// in loop order, since the search stops at the first hit.
				if (x>xy.getX() || x<xy.getX()-SIZE || y>xy.getY() || y<xy.getY()-SIZE) continue;
				else {
					if (map[i][j] == FieldType.FILLED.getValue()) { // Filled?
						map[i][j] = FieldType.CORRECT.getValue();
					} else if (map[i][j] == FieldType.EMPTY.getValue()) {
						map[i][j] = FieldType.WRONG.getValue(); // empty
						if (listener != null) listener.onError();
					}
					break loop; // user can select only one item at touch ;)
				}
			}
		}
	}

	/**
	 * Complete means no crown is left untouched and no wrong cell exists, so a single WRONG cell
	 * blocks completion until reloadGrid replaces the map.
	 */
	private boolean isComplete() {
		for (int i = 0; i < GRID_SIZE; i++) {
			for (int j = 0; j < GRID_SIZE; j++) {
				if (map[i][j] == FieldType.FILLED.getValue() || map[i][j] == FieldType.WRONG.getValue()) {
					return false;
				}
			}
		}
		return true;
	}

	private void upTouch() {
		movePath.lineTo(moveX, moveY);
		invalidate(); // redraw needed
	}
	
	/**
	 * Replaces only the cell states; the grid coordinates are rebuilt on the next draw.
	 */
	public void reloadGrid(){
		map = CaptchaMaps.getMap(new Random().nextInt(11));
		invalidate(); // redraw needed
	}
	
	/**
	 * Steps i over multiples of SIZE up to the height, drawing the lines at i and storing corners
	 * (i, SIZE*j) for the cells that end at x = i. The lines at 0 are not drawn. A height of 400
	 * gives corners with x and y from 100 to 400, and the lines span only the height, whatever the
	 * width.
	 */
	private void drawGrid(Canvas c) {
		SIZE = viewSize / GRID_SIZE;
		int gridRow = 0;
		for (int i = SIZE; i <= viewSize && gridRow < GRID_SIZE; i = i + SIZE) {
			// lines
			c.drawLine(i, 0, i, viewSize, linePaint); // vertical
			c.drawLine(0, i, viewSize, i, linePaint); // horizontal
			for (int j = 1; j <= GRID_SIZE; j++) {
				int y = SIZE * j;
				grid[gridRow][j-1] = new XY(i, y);
			}
			gridRow++;
		}
		drawCrowns(c);
	}

	private void drawCrowns(Canvas c) {
		// Crowns take the middle half of a cell: with SIZE 100 and a corner x of 200, the image
		// spans 125 to 175.
		float cSize = 0.75f;
		for (int i = 0; i < GRID_SIZE; i++) {
			for (int j = 0; j < GRID_SIZE; j++) {
				if (map[i][j] == FieldType.FILLED.getValue()) { // Filled?
					XY xy = grid[i][j];
					if (xy == null) continue;
					rect.set(xy.getX()-(int)(SIZE * cSize),
							     xy.getY()-(int)(SIZE * cSize),
							     xy.getX()-(int)(SIZE * (1 - cSize)), 
							     xy.getY()-(int)(SIZE * (1 - cSize)));
					c.drawBitmap(crownBitmap, null, rect, crownPaint);
				} else if (map[i][j] == FieldType.CORRECT.getValue()) { // Choosen correct?
					XY xy = grid[i][j];
					if (xy == null) continue;
					fillPaint.setColor(fillSuccessColor);
					// The fill is inset by one pixel so the white grid lines stay visible.
					rect.set(xy.getX()-SIZE + 1, xy.getY()-SIZE + 1, xy.getX() - 1 , xy.getY() - 1);
					c.drawRect(rect, fillPaint);

					// draw image
					rect.set(xy.getX()-(int)(SIZE * cSize),
							     xy.getY()-(int)(SIZE * cSize),
							     xy.getX()-(int)(SIZE * (1 - cSize)), 
							     xy.getY()-(int)(SIZE * (1 - cSize)));
					c.drawBitmap(crownBitmap, null, rect, crownPaint);
				} else if (map[i][j] == FieldType.WRONG.getValue()) { // Choosen wrong?
					fillPaint.setColor(fillWrongColor);
					XY xy = grid[i][j];
					if (xy == null) continue;
					rect.set(xy.getX()-SIZE + 1, xy.getY()-SIZE + 1, xy.getX() - 1 , xy.getY() - 1);
					c.drawRect(rect, fillPaint);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGrid(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		Logger.i(TAG, "Size: " + w + " " + h);
		// Only the height is kept, so the grid is a square sized to the height whatever the width.
		viewSize = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			startTouch(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			moveTouch(x, y);
			break;
		}

		// Returning true claims the gesture, so move events keep arriving after the down event.
		return true;
	}

}
