/*
 * Turns one-finger touches on a 3x3 grid of dots into an ordered list of dots and draws it.
 * onTouchEvent hands down, move and up events to the handlers. These map each touch point to a dot
 * by its distance from the cell centres and append it through detectAndAddHit and
 * addCellToPattern. mPattern keeps the order, while mPatternDrawLookup marks the used dots; the
 * two are changed together and cleared together in resetPattern. A new press clears the previous
 * pattern, lifting the finger reports it, and setDisplayMode recolours it until the next reset.
 */
package com.norrovel.dating.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which an unlock pattern is drawn with one finger. Each dot can be used
 * once; passing straight over an unused dot between two dots takes it too. OnPatternListener
 * hears when drawing starts, each dot added, the finished pattern and a cleared one.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;
    /** part of a cell, around its centre, that catches the finger */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * One dot of the grid, by row and column (0 to 2). There is one instance per dot.
     */
    public static class Cell {
        /**
         * Built once for all 9 dots, so Cell.of returns the same instance for a given row and
         * column, and cells can be compared with ==.
         */
        private static final Cell[][] sCells = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * A row or column outside 0..2 throws rather than returning null.
         */
        static Cell of(int row, int column) {
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row and column must be in 0.." + (SIZE - 1));
            }
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * How the drawn pattern is shown: Correct while drawing and when right, Wrong in red.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private OnPatternListener mOnPatternListener;
    /**
     * Dots in the order they were taken; at most 9 entries, since each dot is taken once.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    /**
     * Indexed [row][column]; true when that dot is already in mPattern, which keeps a dot from
     * being added twice.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[SIZE][SIZE];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mEnableHapticFeedback = true;
    /**
     * True from the first dot hit until the finger lifts or the touch is cancelled; while it is
     * true, onDraw adds a line from the last dot to the finger.
     */
    private boolean mPatternInProgress = false;
    /**
     * Last finger position, the loose end of that trailing line.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    private final Paint mDotPaint;
    private final Paint mPathPaint;
    private final int mRegularColor;
    private final int mCorrectColor;
    private final int mWrongColor;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mRegularColor = ContextCompat.getColor(context, R.color.widget_pattern_regular);
        mCorrectColor = ContextCompat.getColor(context, R.color.widget_pattern_correct);
        mWrongColor = ContextCompat.getColor(context, R.color.widget_pattern_wrong);
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        // A 6 dp line width converted to pixels.
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Listeners are not told; only touches report onPatternCleared.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        // Resetting also returns the colour to Correct, so a Wrong mark lasts only until the next
        // reset.
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // Each cell is a third of the padded area, and its dot sits at the cell's centre.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The dot under (x, y), or null when the point is not close enough to one.
     */
    private Cell checkForNewHit(float x, float y) {
        // Row and column are found separately, so the hit zone is a rectangle of 60% of a cell in
        // each direction around the centre. Points between zones, or on a used dot, give null.
        int row = getRowHit(y);
        int column = getColumnHit(x);
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private int getRowHit(float y) {
        // Example: with cells 120 px high, hitSize is 72, so a point counts for a row within 36 px
        // of its centre; this leaves 48 px gaps between rows that hit nothing.
        float hitSize = cellHeight() * HIT_FACTOR;
        for (int i = 0; i < SIZE; i++) {
            if (Math.abs(y - centerYForRow(i)) <= hitSize / 2f) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        float hitSize = cellWidth() * HIT_FACTOR;
        for (int i = 0; i < SIZE; i++) {
            if (Math.abs(x - centerXForColumn(i)) <= hitSize / 2f) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the dot hit at (x, y), first adding an unused dot lying straight between it and the
     * last dot. Returns the dot added, or null.
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Only jumps of 0 or 2 on both axes have a dot halfway. (0,0) to (2,2) takes (1,1),
            // and (0,0) to (0,2) takes (0,1). (0,0) to (2,1) has a step of 1, so it takes nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int middleRow = last.getRow() + dRow / 2;
                int middleColumn = last.getColumn() + dColumn / 2;
                // A middle dot that is already used is passed over without being added again.
                if (!mPatternDrawLookup[middleRow][middleColumn]) {
                    addCellToPattern(Cell.of(middleRow, middleColumn));
                }
            }
        }
        addCellToPattern(cell);
        if (mEnableHapticFeedback) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the view vibrate even when system haptics are off;
            // setTactileFeedbackEnabled is the switch for it.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCellToPattern(Cell cell) {
        mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // The listener gets a read-only copy, so a list it keeps does not change when mPattern
            // does.
            mOnPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(mPattern)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                // The lift position is handled as a last move, so a dot reached at the very end is
                // still taken.
                handleActionMove(event);
                handleActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel during drawing throws away the partial pattern and reports it cleared;
                // no onPatternDetected follows.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    resetPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void handleActionDown(MotionEvent event) {
        // Read before resetPattern empties the list, so onPatternCleared fires only if there was
        // something to clear.
        boolean hadPattern = !mPattern.isEmpty();
        resetPattern();
        if (hadPattern && mOnPatternListener != null) {
            mOnPatternListener.onPatternCleared();
        }
        float x = event.getX();
        float y = event.getY();
        mInProgressX = x;
        mInProgressY = y;
        // Stops a scrolling parent from taking the drag while a pattern is drawn; handleActionUp
        // gives it back.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A press off the dots does not start a pattern, but a later move onto a dot still can.
        Cell hitCell = checkForNewHit(x, y);
        if (hitCell != null) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
            detectAndAddHit(x, y);
        } else {
            mPatternInProgress = false;
        }
        invalidate();
    }

    private void handleActionMove(MotionEvent event) {
        // Walks the batched historical points before the current one, so a fast swipe cannot skip
        // a dot that lies between two delivered events.
        for (int i = 0; i < event.getHistorySize() + 1; i++) {
            float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
            float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
            // After a press that missed, the first dot reached starts the pattern here.
            if (checkForNewHit(x, y) != null && !mPatternInProgress) {
                mPatternInProgress = true;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
            }
            detectAndAddHit(x, y);
            mInProgressX = x;
            mInProgressY = y;
        }
        invalidate();
    }

    private void handleActionUp() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (!mPattern.isEmpty()) {
            mPatternInProgress = false;
            if (mOnPatternListener != null) {
                // Reported as a copy; if no dot was hit, nothing is reported.
                mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view is a square at its smaller side; if one side measures 0, the other is used so
        // the view does not collapse.
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int patternColor;
        if (mPatternDisplayMode == DisplayMode.Wrong) {
            patternColor = mWrongColor;
        } else {
            patternColor = mCorrectColor;
        }
        // lines between the dots of the pattern, and on to the finger while drawing
        if (!mPattern.isEmpty()) {
            mPathPaint.setColor(patternColor);
            // Lines join consecutive dot centres in the order the dots were taken.
            for (int i = 1; i < mPattern.size(); i++) {
                Cell a = mPattern.get(i - 1);
                Cell b = mPattern.get(i);
                canvas.drawLine(centerXForColumn(a.getColumn()), centerYForRow(a.getRow()),
                        centerXForColumn(b.getColumn()), centerYForRow(b.getRow()), mPathPaint);
            }
            if (mPatternInProgress) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerXForColumn(last.getColumn()), centerYForRow(last.getRow()),
                        mInProgressX, mInProgressY, mPathPaint);
            }
        }
        // Example: 120 px cells give dots of radius 15 px, and used dots of 22.5 px.
        float radius = Math.min(cellWidth(), cellHeight()) / 8f;
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                mDotPaint.setColor(mPatternDrawLookup[i][j] ? patternColor : mRegularColor);
                canvas.drawCircle(centerXForColumn(j), centerYForRow(i),
                        mPatternDrawLookup[i][j] ? radius * 1.5f : radius, mDotPaint);
            }
        }
    }
}
