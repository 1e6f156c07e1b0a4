/*
 * Draws one cell of a vertical timeline whose shape is chosen by type. The top cell is a filled
 * circle that can carry a count and a line running down. The middle cell is a thin full-height
 * line crossed by a thicker rounded bar. The bottom cell is the same bar with the thin line over
 * only the top half. Callers pick the shape with setTypeTop, setTypeMiddle or setTypeBottom, each
 * of which schedules a redraw, and can recolor the cell per enterprise id through FormManager's
 * theme string. Sizes come from the CustomView styleable attributes read once in init.
 */
package com.snail.jj.block.oa.snail.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.snail.jj.R;

public class MultiFormCustomView extends View {

    //每种形态是不一样的 从上至下分别是第一个，中间，最后一个
    public final static int TYPE_TOP = 0;
    public final static int TYPE_MIDDLE = 1;
    public final static int TYPE_BOTTOM = 2;

    public final static int DEFAULT_COLOR_SNAIL = Color.parseColor("#F08200");
    public final static int ALPHA_COLOR_SNAIL = Color.parseColor("#25F08200");//默认颜色 在#后面加25作为透明度

    private float radius;//半径
    private float width;
    private float height;
    private float middleWidth;//连接两个小球的刻度条宽度
    private float border;
    private float middleHeight;//连接两个小球的刻度条长度

    private Paint paint;

    private int defaultColor = DEFAULT_COLOR_SNAIL;
    private int alphaColor = ALPHA_COLOR_SNAIL;

    private boolean drawTopLine;
    private int count;
    private int type;

    public MultiFormCustomView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MultiFormCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MultiFormCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public static int getDefaultColorByEntId(String entId) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // theme returned for entId must be a valid color string.
        return Color.parseColor(FormManager.getInstance().getEntThemeById(entId));
    }

    private static int getAlphaColorByEntId(String entId) {
        // Inserting 25 after the # turns a theme such as #F08200 into #25F08200, which is the same
        // hue with an alpha byte that makes it mostly transparent. This holds only for a six-digit
        // #RRGGBB theme.
        return Color.parseColor(FormManager.getInstance().getEntThemeById(entId).replace("#", "#25"));
    }

    /**
     * 第一个：画圆点，count大于0时在圆点中显示数量，drawTopLine为true时从圆点向下画线
     */
    public void setTypeTop(int count, boolean drawTopLine) {
        //第一个
        this.count = count;
        this.drawTopLine = drawTopLine;
        type = TYPE_TOP;
        // postInvalidate can be called from any thread; onDraw later reads count, drawTopLine and
        // type.
        postInvalidate();
    }

    public void setTypeMiddle() {
        //中间的（竖线）
        type = TYPE_MIDDLE;
        postInvalidate();
    }

    public void setTypeBottom() {
        // 最后一个 半根竖线
        type = TYPE_BOTTOM;
        postInvalidate();
    }

    public void setColor(String entId) {
        // With an empty id the current colors stay as they are. Otherwise no redraw is scheduled
        // here, so the new colors show on the next draw, for example after one of the setType
        // methods.
        if (TextUtils.isEmpty(entId)) {
            return;
        }
        defaultColor = getDefaultColorByEntId(entId);
        alphaColor = getAlphaColorByEntId(entId);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // All three dimensions default to 0 when the attribute is absent, in which case the circle
        // and bar are drawn with zero size.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        // 索引 2: 半径, 0: 刻度条长度, 1: 刻度条宽度
        radius = a.getDimension(2, 0);
        middleHeight = a.getDimension(0, 0);
        middleWidth = a.getDimension(1, 0);

        // One Paint is shared by every draw path. Text size, typeface, stroke width and stroke cap
        // stay set between draws, so each path sets the color and stroke it needs before drawing.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(defaultColor);
        //竖线的宽度是中间刻度条的一半
        border = middleWidth / 2;
    }

    private void initWidthAndHeight() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // type starts at TYPE_TOP, so a cell whose shape was never set draws a bare circle with no
        // count and no line. Any unknown type falls through to the bottom shape.
        switch (type) {
            case TYPE_TOP:
                drawTop(canvas);
                break;
            case TYPE_MIDDLE:
                drawMiddle(canvas);
                break;
            case TYPE_BOTTOM:
            default:
                drawBottom(canvas);
                break;
        }
    }

    //绘制第一个
    private void drawTop(Canvas canvas) {
        initWidthAndHeight();
        paint.setColor(defaultColor);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        // The number is drawn in white, bold, at 25 px over the circle. Its baseline sits at
        // height/2 plus half of |ascent+descent|, which centres the glyphs vertically.
        // Horizontally the text is centred, except that the single digit "1" starts a full text
        // width left of centre.
        if (count > 0) {
            Rect rect = new Rect();
            String text = count + "";
            paint.setTextSize(25);
            paint.setColor(Color.WHITE);
            //设置粗体
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            paint.getTextBounds(text, 0, text.length(), rect);
            canvas.drawText(text, ("1".equals(text) ? (width / 2 - rect.width()) : (width - rect.width()) / 2), height / 2 + (Math.abs(paint.ascent() + paint.descent()) / 2), paint);
        }

        if (drawTopLine) {
            paint.setStrokeWidth(border);
            paint.setColor(alphaColor);
            //画竖线 从小球下沿到底部
            canvas.drawLine(width / 2, height / 2 + radius, width / 2, height + border, paint);
        }
    }

    private void drawMiddle(Canvas canvas) {
        // Example with height 100 and middleHeight 20: the thin line spans 0 to 100, and the bar
        // spans 40 to 60 at middleWidth thickness. The thin line is border thick, which is half of
        // middleWidth.
        initWidthAndHeight();
        paint.setStrokeWidth(border);
        paint.setColor(alphaColor);
        //先画竖线 从上到下
        canvas.drawLine(width / 2, 0, width / 2, height, paint);

        paint.setStrokeWidth(middleWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(defaultColor);
        //再画中间刻度条
        canvas.drawLine(width / 2, (height - middleHeight) / 2, width / 2, (height + middleHeight) / 2, paint);
    }

    private void drawBottom(Canvas canvas) {
        // Same bar as drawMiddle, but the thin line stops at height/2, so nothing is drawn below
        // the centre of the last cell apart from the lower half of the bar.
        initWidthAndHeight();
        paint.setStrokeWidth(border);
        paint.setColor(alphaColor);
        canvas.drawLine(width / 2, 0, width / 2, height / 2, paint);

        paint.setStrokeWidth(middleWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(defaultColor);
        canvas.drawLine(width / 2, (height - middleHeight) / 2, width / 2, (height + middleHeight) / 2, paint);
    }
}
