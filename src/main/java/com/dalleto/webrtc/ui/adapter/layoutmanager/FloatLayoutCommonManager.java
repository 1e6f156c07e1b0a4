/*
 * Lays out RecyclerView items in two grids. The main grid splits the usable area into mainRows by
 * mainColumns cells. The smaller attach grid takes a fraction of that area, set by the width and
 * height factors, and starts in the corner chosen by FLOATINGTYPE. onLayoutChildren measures every
 * item and stores its grid frame in allItemFrames; recycleAndFillItems then shifts those frames by
 * the current offsets and adds only the items whose frames meet the visible rect of their grid,
 * and layoutChildren places them. Each scroll moves either the main offsets or the attach offsets,
 * chosen by isScroll, which isDragging sets from the touch point.
 */
package com.dalleto.webrtc.ui.adapter.layoutmanager;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleto.webrtc.ui.adapter.layoutmanager.helper.FloattingParamsProtoc;
import com.dalleto.webrtc.utils.helper.LoggerHelper;

public class FloatLayoutCommonManager extends RecyclerView.LayoutManager implements FloattingParamsProtoc {

    private final static String TAG = "FloatLayoutCommonManager";
    private boolean isScrollView = true;
    private SparseArray<Rect> allItemFrames = new SparseArray<>();//记录所有ItemView的frame

    private int mainPageSize ;
    private int attachPageSize;
    private int mainItemWidth = 0,mainItemHeight=0,mainTotalWidth=0,mainTotalHeight=0;  //主按钮的宽高，用于滑动的计算
    private int offsetY = 0,offsetX=0,mainCounts,mainColumns,mainRows,mainItemWidthUsed,mainItemHeightUsed; //主按钮滑动的偏移量
    private int attachItemWidth = 0,attachItemHeight=0,attachTotalWidth=0,attachTotalHeight=0,attachWidth,attachHeight;  //吸附按钮的宽高
    private int offsetAttachY = 0,offsetAttachX=0,attachRows,attachCounts,attachColumns,attachItemWidthUsed,attachItemHeightUsed;  //吸附按钮滑动距离的偏移量
    /**
     * Read only by initOffset, once, to choose which corner the attach window starts in.
     */
    private FLOATINGTYPE floatingtype;
    private float attachWidthFactor,attachHeightFactor;

    /**
     * Screen position saved by layoutChildren and returned by getFloattingStartX/Y.
     */
    private int floattingWindowStartX,floattingWindowStartY;

    /**
     * isSet makes the corner placement in onLayoutChildren happen once. isScroll is false while
     * the last point given to isDragging fell inside displayAttachRect, which makes the scroll
     * methods drag the attach window instead of the main grid.
     */
    private boolean isSet,isScroll = false;

    /**
     * Visible areas of the main and attach grids, in the same shifted coordinates as the frames
     * they are tested against; both are rebuilt on every fill pass.
     */
    private Rect displayRect,displayAttachRect;


    public enum FLOATINGTYPE {
        LEFT_TOP,RIGHT_TOP,LEFT_BOTTOM,RIGHT_BOTTOM
    }

    /**
     * @param mainRows 主页中的行
     * @param mainColumns 主页中的列
     * @param attachRows 附中的WrapContent的行
     * @param attachColumns 附中的WrapContent的列
     * @param attachWidthFactor 附中的RecyclerViews的实际宽度的占比
     * @param attachHeightFactor 附中的RecyclerViews的实际高度的占比
     */

    public FloatLayoutCommonManager(FLOATINGTYPE type,int mainRows,int mainColumns,int attachRows, int attachColumns, float attachWidthFactor, float attachHeightFactor) {
        // Both factors must lie in (0, 1]; any other value throws before a field is set.
        if (attachWidthFactor>1||attachWidthFactor<=0||attachHeightFactor>1||attachHeightFactor<=0) throw new RuntimeException("factor 只能在0~~1之间取值");
        this.attachRows = attachRows;
        this.attachColumns = attachColumns;
        this.mainPageSize = attachRows*attachColumns;
        this.mainRows = mainRows;
        this.mainColumns = mainColumns;
        this.attachWidthFactor = attachWidthFactor;
        this.attachHeightFactor = attachHeightFactor;
        this.floatingtype = type;

    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param isSet 保证offsetAttachX/Y只设置一次。
     */
    private void initOffset(int offsetWidth,int offsetHeight,boolean isSet) {
        // onLayoutChildren passes true only after it has set isSet, so the corner is computed on
        // the first non-pre-layout pass, once getWidth and getHeight are in use.
        if (!isSet) return;
        if (floatingtype == FLOATINGTYPE.LEFT_TOP) {
            offsetAttachX = 0 ;
            offsetAttachY = 0 ;

        }else if (floatingtype == FLOATINGTYPE.RIGHT_TOP) {
            // The window spans the item count up to attachColumns cells; e.g. width 1080, cell
            // 162, 2 columns and 5 items give 1080-324=756, so the window's right edge meets the
            // view's right edge.
            int items = getItemCount();
            if (items<=attachColumns) {
                offsetAttachX = getWidth()-items*offsetWidth;
            }else {
                offsetAttachX = getWidth() - attachColumns*offsetWidth;
            }
            offsetAttachY = 0;

        }else if (floatingtype == FLOATINGTYPE.LEFT_BOTTOM) {
            offsetAttachX = 0;
            int items = getItemCount();
            // Rows are rounded up: 5 items in 2 columns give 3 rows, so the window's bottom edge
            // meets the view's bottom edge.
            int rows = items/attachColumns+(items%attachColumns>0?1:0);
            offsetAttachY = getHeight() - rows*offsetHeight;

        }else if (floatingtype == FLOATINGTYPE.RIGHT_BOTTOM) {
            int items = getItemCount();
            int rows = items/attachColumns+(items%attachColumns>0?1:0);
            if (items<=attachColumns) {
                offsetAttachX = getWidth()-items*offsetWidth;
            }else {
                offsetAttachX = getWidth() - attachColumns*offsetWidth;
            }
            offsetAttachY = getHeight()-rows*offsetHeight;

        }else {
            offsetAttachX = 0;
            offsetAttachY = 0 ;
        }
        //负数
        offsetAttachX = -offsetAttachX;
        offsetAttachY = -offsetAttachY;
        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "吸附窗口位置初始化:   " +
                "offsetAttachX: " + offsetAttachX + " offsetAttachY: " + offsetAttachY);


    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All children are scrapped first; recycleAndFillItems at the end re-adds the visible
        // items from the updated offsets and stored frames.
        detachAndScrapAttachedViews(recycler);
        // With isScroll false the last touch was on the attach window, so this branch drags the
        // window and leaves offsetX alone.
        if(!isScroll()) {
            int targetX = offsetAttachX + dx;
            LoggerHelper.getInstance().log(Log.DEBUG,TAG, "横向滑动偏移量:" + dx);
            // A negative target puts the window -targetX to the right of x=0. If its right edge
            // would pass getWidth(), dx is cut so the edge lands exactly on it, or set to 0 when
            // the current edge is already past it. E.g. width 1080, floating width 324, offset
            // -700, dx -100: targetX=-800, so dx becomes -(1080-324-800+100)=-56 and the offset
            // ends at -756.
            if (targetX < 0) {//左侧
                if (getWidth() < getFloattingWidth() - targetX) {//超过左侧
                    if (getWidth() >= getFloattingWidth() - targetX + dx) {
                        dx = -(getWidth() - getFloattingWidth() + targetX - dx);
                    } else {
                        dx = 0;
                    }
                }
            } else {//右侧
                //向右滑动 超出部分
                if (targetX - dx <= 0) {
                    // A target of zero or more would push the window past the left edge; if the
                    // current offset is not positive, dx is set so the offset ends at 0, pinning
                    // the window at x=0.
                    dx = -offsetAttachX;
                }
            }
            offsetAttachX += dx;
        }else {
            int targetX = offsetX + dx;
            LoggerHelper.getInstance().log(Log.DEBUG,TAG, "主窗口横向滑动偏移量:" + dx);
            // The main offset is clamped to 0..mainTotalWidth, and dx becomes the distance
            // actually moved, which is returned to RecyclerView as the consumed scroll.
            if(targetX> mainTotalWidth){
                dx = mainTotalWidth - offsetX;
            }else if(targetX < 0){
                dx = -offsetX;
            }else
                dx = targetX - offsetX;

            offsetX += dx;
        }

        offsetChildrenHorizontal(-dx);
        recycleAndFillItems(recycler, state);
        return dx;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Same clamping as the horizontal case, on heights: the attach window stays between y=0
        // and its bottom edge at getHeight(), and offsetY stays between 0 and mainTotalHeight.
        if(!isScroll()) {
            int targetY = offsetAttachY + dy;
            LoggerHelper.getInstance().log(Log.DEBUG,TAG, "纵向滑动偏移量:" + dy + " 纵向坐标位置:" + targetY);
            if (targetY < 0) {//顶部
                if (getHeight() < getFloattingHeight() - targetY) {//超出顶部
                    if (getHeight() >= getFloattingHeight() - targetY + dy) {
                        dy = -(getHeight() - getFloattingHeight() + targetY - dy);
                    } else {
                        dy = 0;
                    }
                }
            } else { //底部
                if (targetY - dy <= 0) {
                    dy = -offsetAttachY;
                }
            }
            offsetAttachY += dy;
        }else {
            int targetY = offsetY + dy;
            LoggerHelper.getInstance().log(Log.DEBUG,TAG, "纵向滑动偏移量:" + dy + " 纵向坐标位置:" + targetY);

            if(targetY> mainTotalHeight){
                dy = mainTotalHeight - offsetY;
            }else if(targetY < 0){
                dy = -offsetY;
            }else
                dy = targetY - offsetY;

            offsetY += dy;
        }

        offsetChildrenVertical(-dy);
        recycleAndFillItems(recycler, state);
        return dy;
    }

    private int getUsableWidth(){
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight(){
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
    /**
     * @param recycler 系统标准回调函数，需要具体重写。
     *                 实现列表重用布局的初始化。
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {


        LoggerHelper.getInstance().log(Log.DEBUG,TAG, "------------------LayoutManager布局重建状态--------------------");

        //清除所有的View
        detachAndScrapAttachedViews(recycler);

        // With no items, all views are recycled and the sizes, frames and offsets are left as they
        // were.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (state.isPreLayout()) {
            return;
        }

        /************     按比例添加的item大小比例       ***************/
        mainItemWidth = getUsableWidth() / mainColumns;
        // Cells split the usable area evenly, rounding down: 1080x1920 with 2 columns and 2 rows
        // gives 540x960. The "used" values count the other cells, so measureChildWithMargins
        // leaves each child about one cell.
        mainItemHeight = getUsableHeight() / mainRows;
        mainItemWidthUsed = (mainColumns - 1) * mainItemWidth;
        mainItemHeightUsed = (mainRows - 1) * mainItemHeight;
        mainTotalWidth = mainItemWidth * mainColumns;  //主页第一屏的宽
        mainTotalHeight = mainItemHeight * mainRows; //主页第二屏的高
        mainCounts = mainColumns * mainRows; //主页按钮总数

        // The attach window takes its factor of the usable size, e.g. 1080*0.3=324 wide, or 162
        // per cell with 2 columns. Its width used adds the space outside the window (756) to the
        // other cells (162), which leaves 162 for the child.
        attachWidth = (int) (getUsableWidth() * attachWidthFactor);
        attachHeight = (int) (getUsableHeight() * attachHeightFactor);
        attachItemWidth = attachWidth / attachColumns;
        attachItemHeight = attachHeight / attachRows;
        attachItemWidthUsed = getUsableWidth() - attachWidth + (attachColumns - 1) * attachItemWidth;
        attachItemHeightUsed = getUsableHeight() - attachHeight + (attachRows - 1) * attachItemHeight;
        attachTotalWidth = attachItemWidth * attachRows;//第一屏的宽
        attachTotalHeight = attachItemHeight * attachColumns;//第二屏的高
        attachCounts = attachColumns * attachRows;//附窗口总数


        /**************    设置附窗口移动偏移量, 只设置一次。   ****************/
        if (!isSet) {
            isSet = true;
            initOffset(attachItemWidth, attachItemHeight, isSet);
        }

        final int itemCounts = getItemCount();
        /************     测量并记录所有的itemView的位置    ***************/
        for (int i = 0; i < itemCounts; i++) {
            // Items are split between the grids by count. With fewer than mainCounts, all go to
            // the main grid. With fewer than mainCounts+attachCounts, the first mainCounts go to
            // main and the rest to attach. Otherwise the last attachCounts go to attach: 4+4 cells
            // and 10 items put 0-5 in main and 6-9 in attach. recycleAndFillItems repeats this
            // split.
            if (itemCounts < mainCounts) {//都显示在主窗口中
                mesureChildern(recycler,i,0,mainItemWidthUsed, mainItemHeightUsed,mainRows,mainColumns,mainItemWidth,mainItemHeight);

            }else if(itemCounts < mainCounts + attachCounts) {

                if (i < mainCounts) {
                    mesureChildern(recycler,i,0,mainItemWidthUsed,mainItemHeightUsed,mainRows,mainColumns,mainItemWidth,mainItemHeight);
                } else {
                    mesureChildern(recycler,i,mainCounts,attachItemWidthUsed,attachItemHeightUsed,attachRows,attachColumns,attachItemWidth,attachItemHeight);

                }
            }else { //itemCounts >= mainCounts + attachCounts

                if (i < itemCounts - attachCounts) {
                    mesureChildern(recycler,i,0,mainItemWidthUsed,mainItemHeightUsed,mainRows,mainColumns,mainItemWidth,mainItemHeight);

                }else {
                    mesureChildern(recycler,i,itemCounts-attachCounts,attachItemWidthUsed,attachItemHeightUsed,attachRows,attachColumns,attachItemWidth,attachItemHeight);
                }
            }
        }
        // The views added while measuring are scrapped again, so the fill pass starts with no
        // children and adds only the visible ones.
        detachAndScrapAttachedViews(recycler);
        recycleAndFillItems(recycler, state);

    }

    /**
     * Adds and measures the view at position i, then stores its cell frame in allItemFrames,
     * reusing any Rect already there. position is the first index of its grid, so sub is the index
     * within the grid: with position 6, 2 columns and 162x192 cells, item 9 has sub 3 and starts
     * at paddingLeft+162, paddingTop+192.
     */
    private void mesureChildern(RecyclerView.Recycler recycler,int i,int position,int widthUsed,int heightUsed,int rows,int columns,int width,int heigt){
        View itemView = recycler.getViewForPosition(i);
        addView(itemView);
        //测量ItemView
        measureChildWithMargins(itemView, widthUsed, heightUsed);
        int w = getDecoratedMeasuredWidth(itemView);
        int h = getDecoratedMeasuredHeight(itemView);

        //角标，第几个item
        Rect rect = allItemFrames.get(i);
        if(rect == null){
            rect = new Rect();
        }
        int sub = i - position;
        int st_left = getPaddingLeft()+(sub % columns)*width;
        int st_top = getPaddingTop() + (sub /columns)*heigt;

        int st_right = st_left + w;
        int st_bottom = st_top + h;

        rect.set(st_left, st_top, st_right, st_bottom);
        allItemFrames.put(i, rect);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Only the main offsets are reset; the attach window keeps its offset and isSet stays
        // true.
        offsetX=0;offsetY=0;
    }

    /**
     * 回收不需要的Item，并且放置需要显示的Item。
     */
    private void recycleAndFillItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes leave views and frames untouched.
        if (state.isPreLayout()) {
            return;
        }
        LoggerHelper.getInstance().log(Log.DEBUG,TAG,"------------------------重新布局流程---------------------------------");
        if (displayRect == null) {
            displayRect = new Rect();
        }
        // The usable area moved back by the main offsets, so it can be compared with frames
        // shifted by the same offsets below.
        displayRect.left = getPaddingLeft() - offsetX;
        displayRect.right = getWidth() - getPaddingLeft() - getPaddingRight() - offsetX;
        displayRect.top = getPaddingTop() - offsetY;
        displayRect.bottom = getHeight() - getPaddingTop() - getPaddingBottom() - offsetY;

        if (displayAttachRect == null) {
            displayAttachRect = new Rect();
        }

        // The same for the attach grid; with offsetAttachX at -756, its left is paddingLeft+756.
        displayAttachRect.left = getPaddingLeft() - offsetAttachX;
        displayAttachRect.right = getWidth() - getPaddingLeft() - offsetAttachX - getPaddingRight();
        displayAttachRect.top = getPaddingTop() - offsetAttachY;
        displayAttachRect.bottom = getHeight() - getPaddingTop() - offsetAttachY - getPaddingBottom();

       for (int j = 0; j < getItemCount(); j++) {
           // Each frame is shifted by the offsets of one grid, chosen by j<mainCounts. This needs
           // a stored frame for every current position, as onLayoutChildren makes; a missing entry
           // would be null here.
           allItemFrames.get(j).left -= j<mainCounts?offsetX:offsetAttachX;
           allItemFrames.get(j).top -= j<mainCounts?offsetY:offsetAttachY;
           allItemFrames.get(j).right -= j<mainCounts?offsetX:offsetAttachX;
           allItemFrames.get(j).bottom -= j<mainCounts?offsetY:offsetAttachY;
       }

        // Every view is recycled, so only the items that pass the intersection tests below are
        // attached after this pass.
        removeAndRecycleAllViews(recycler);


        /**********   recycleAndFillImte  *************/
        final int cnts =getItemCount();
        for(int i = 0 ;i<getItemCount();i++){
           LoggerHelper.getInstance().log(Log.DEBUG,TAG,"循环迭代子项:"+i );
            // An item is added only when its shifted frame meets the visible rect of its grid.
            // Attach items pass isAttach true so that layoutChildren places them with the attach
            // offsets.
            if(cnts < mainCounts){
                if(Rect.intersects(displayRect,allItemFrames.get(i))){
                    layoutChildren(recycler,i,0,mainItemWidthUsed,mainItemHeightUsed,mainRows,mainColumns,mainItemWidth,mainItemHeight,false);
                }
            }else if(cnts < mainCounts + attachCounts){
                if(i<mainCounts) {
                    if(Rect.intersects(displayRect,allItemFrames.get(i))){
                        layoutChildren(recycler,i,0,mainItemWidthUsed,mainItemHeightUsed,mainRows,mainColumns,mainItemWidth,mainItemHeight,false);
                    }
                }else{
                    if (Rect.intersects(displayAttachRect,allItemFrames.get(i))){
                        layoutChildren(recycler,i,mainCounts,attachItemWidthUsed,attachItemHeightUsed,attachRows,attachColumns,attachItemWidth,attachItemHeight,true);
                    }
                }

            }else {
                if(i < cnts - attachCounts){
                    if(Rect.intersects(displayRect,allItemFrames.get(i))){
                        layoutChildren(recycler,i,0,mainItemWidthUsed,mainItemHeightUsed,mainRows,mainColumns,mainItemWidth,mainItemHeight,false);
                    }
                }else{
                    if (Rect.intersects(displayAttachRect,allItemFrames.get(i))){
                        layoutChildren(recycler,i,cnts-attachCounts,attachItemWidthUsed,attachItemHeightUsed,attachRows,attachColumns,attachItemWidth,attachItemHeight,true);
                    }
                }
            }

        }
        // layoutChildren rebuilt the frames of the items laid out; the others are shifted back, so
        // the next pass shifts each frame by the offsets once and not on top of this pass.
        for (int j = 0; j < cnts; j++) {
            if (findViewByPosition(j) == null) {
                allItemFrames.get(j).offset(j<mainCounts?offsetX:offsetAttachX, j<mainCounts?offsetY:offsetAttachY);
            }
        }
   }


   /**
    * Adds, measures and places item i. Its frame is rewritten as its grid cell without padding,
    * (index%columns)*width by (index/columns)*height, and the view is laid out at that frame minus
    * its grid's offsets. E.g. an attach item in column 0, row 1, with 162x192 cells and offsets
    * (-756,-1150), lands at 756,1342.
    */
   private void layoutChildren(RecyclerView.Recycler recycler,int i,int nums,int widthUsed,int heightUsed,int rows ,int columns,int width,int height,boolean isAttach){
       LoggerHelper.getInstance().log(Log.DEBUG,TAG, "当前子项:"+i +"处于可见状态" );
       View item = recycler.getViewForPosition(i);
       addView(item);
       Rect frame = allItemFrames.get(i);

       measureChildWithMargins(item, widthUsed, heightUsed);
       int w = getDecoratedMeasuredWidth(item);
       int h = getDecoratedMeasuredHeight(item);

       //角标，第几个item
       int index = i-nums;
       int line = index / columns;
       int st_left = (index % columns) * width;
       int st_top = line * height;
       frame.set(st_left,st_top,st_left+w,st_top+h);
       // When exactly two children are attached and this is an attach item, its screen position
       // (frame minus attach offset) is saved for getFloattingStartX/Y.
       if (getChildCount()==2&&isAttach) {
           floattingWindowStartX = frame.left-offsetAttachX;
           floattingWindowStartY = frame.top-offsetAttachY;
       }
       layoutDecorated(item, frame.left - (isAttach?offsetAttachX:offsetX), frame.top-(isAttach?offsetAttachY:offsetY),
               frame.right-(isAttach?offsetAttachX:offsetX), frame.bottom-(isAttach?offsetAttachY:offsetY));


   }



    /**
     * 只讲究水平方向与竖直方向还有滑动
     **/
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // Both scroll ranges are mainItemHeight times one less than the item count; the offsets
        // come from offsetX/offsetY and the extents are the full view size.
        return mainItemHeight * (getItemCount() - 1);
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }


    @Override
    public int computeVerticalScrollRange(@NonNull RecyclerView.State state) {
        return mainItemHeight * (getItemCount() -1);
    }

    @Override
    public int computeVerticalScrollOffset(@NonNull RecyclerView.State state) {
        return offsetY;
    }

    @Override
    public int computeVerticalScrollExtent(@NonNull RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int getFloattingWidth() {
        // Attach items are those past mainCounts. A full row or more gives attachColumns cells of
        // width, and fewer gives one cell per item: 3 items in 2 columns give 324, and 1 item
        // gives 162. With fewer items than mainCounts the count is negative and the result is zero
        // or less.
        int items = getItemCount()-mainCounts;
        int row =  items  / attachColumns;
        int columnW =  items % attachColumns;
        return row>0?attachColumns*attachItemWidth:attachItemWidth*columnW;
    }


    @Override
    public int getFloattingHeight(){
        int items = getItemCount()-mainCounts;
        // Rows are rounded up and multiplied by the cell height: 3 items in 2 columns give 2 rows.
        // The attach-window branches of the scroll methods clamp against this value.
        int row = items/attachColumns+(items%attachColumns>0?1:0);
        return row*attachItemHeight;
    }


    @Override
    public int getAttachOffsetX() {
        return offsetAttachX;
    }

    @Override
    public int getAttachOffsetY() {
        return offsetAttachY;
    }

    @Override
    public int getFloattingStartX() {
        return floattingWindowStartX;
    }

    @Override
    public int getFloattingStartY() {
        return floattingWindowStartY;
    }

    @Override
    public boolean isDragging(float moveMotionX,float moveMotionY) {
        // The touch point is truncated to int and tested against displayAttachRect. Inside,
        // isScroll becomes false and the next scroll drags the attach window. Before the first
        // fill pass the rect is null, so the main grid scrolls. The return value is the same test.
        isScroll = !(displayAttachRect!=null&&displayAttachRect.contains((int)moveMotionX,(int)moveMotionY));
        return displayAttachRect!=null&&displayAttachRect.contains((int)moveMotionX,(int)moveMotionY);
    }

    private boolean isScroll() {
        return isScroll;
    }

}
