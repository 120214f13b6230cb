/*
 * Turns a ViewAnimator into a horizontal pager: children sit side by side and the view's scroll
 * offset picks the one shown. onInterceptTouchEvent claims a gesture once a horizontal drag passes
 * the touch slop, onTouchEvent follows it, and on release a Scroller animation runs that
 * computeScroll drives to a target page. In loop mode a spare page-width slot is kept on each
 * side; while dragging, the last page moves into the left slot or the first into the right. When
 * the animation ends, computeScroll moves them back and jumps to the real page. A listener hears
 * of drag start, progress, target and settled page.
 */
package com.pelvorix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.ViewAnimator;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.TabPageList;

public class RealViewSwitcher extends ViewAnimator
{
  /**
   * Runs settle animations; computeScroll reads it each frame.
   */
  protected Scroller scroller;
  /**
   * Page nearest the viewport centre while dragging; set from currentScreen on each press and
   * updated only when a listener is set.
   */
  private int pendingScreen = -1;
  /**
   * Width of one page from the last measure; page scroll positions are multiples of it.
   */
  private int pageWidth = 0;
  protected int currentScreen = 0;
  /**
   * Page the running animation heads for, which may be -1 or pageCount in loop mode; -2 means no
   * settle is pending.
   */
  protected int targetScreen = -2;
  /**
   * Last index sent to onScreenSelected; -2 forces the next settle to report again.
   */
  private int lastReportedScreen = -2;
  private float lastMotionX;
  private float lastMotionY;
  /**
   * When true, the next measure jumps the scroll to currentScreen.
   */
  private boolean needsRepositioning = true;
  private int pageCount = 0;
  /**
   * loopEnabled is the requested setting; loopActive is what scrolling and layout use, and it is
   * forced off with fewer than two children.
   */
  private boolean loopEnabled = true;
  private boolean canScrollNext = true;
  private boolean canScrollPrev = true;
  protected boolean loopActive = true;
  /**
   * True while the last page sits in the left spare slot, or the first page in the right spare
   * slot.
   */
  private boolean lastPageAtFront = false;
  private boolean firstPageAtEnd = false;
  /**
   * Set by adds and removes so the next measure recounts children.
   */
  private boolean needsChildCountUpdate = true;
  private boolean switchControllable = false;
  private boolean dragInProgress = false;
  private Context context = null;
  protected OnScreenSwitchListener screenSwitchListener = null;
  /**
   * Pixel margins from each edge; a gesture whose press lands inside one is ignored. With the
   * default -1, no press inside the view's bounds falls in either margin.
   */
  private int leftEdgeSlop = -1;
  private int rightEdgeSlop = -1;
  float downX = -1.0F;
  public int touchSlop;
  /**
   * 0 while resting, 1 while a horizontal drag is being followed.
   */
  private int touchState = 0;
  /**
   * Pointer recorded on the last press, used to read its coordinates on moves; -1 when there is
   * none.
   */
  private int activePointerId = -1;
  /**
   * When set, finger moves to the right (or left) are not taken as a drag.
   */
  private boolean rightSlideLock = false;
  private boolean leftSlideLock = false;
  private VelocityTracker velocityTracker;

  public RealViewSwitcher(Context context)
  {
    super(context);
    this.context = context;
    initView();
  }

  public RealViewSwitcher(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initView();
  }

  @SuppressLint({"NewApi"})
  private void initView() {
    this.scroller = new Scroller(getContext());
    this.scroller.setFriction(0.6F);
    // The scaled slop is how far a finger must travel before a move counts as a drag.
    this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  /**
   * Maps a page index to the scroll X that shows it. With loop on, real pages start one width in,
   * so -1 maps to the left spare slot and pageCount to the right one; width 1000 and 3 pages give
   * -1→0, 0→1000, 2→3000, 3→4000.
   */
  private int getScrollForScreen(int screen)//逐个计算 viewchildren偏移量
  {
	  int scroll=0;

      if (screen < 0)
        scroll = 0;
      else if (screen >= this.pageCount)
        scroll = (screen + 1) * this.pageWidth;
      else {
        scroll = screen * this.pageWidth;
        if (this.loopActive) {
          scroll += this.pageWidth;
        }
      }
      
    return scroll;
  }

  /**
   * Moves the first page into the right spare slot, one width past the last page (4000 for 3 pages
   * of 1000), so dragging past the last page shows the first.
   */
  private void shiftFirstChildToEnd()//右滑动的时候，需要将第一个 页面图形 向后偏移
  {
    View child = getChildAt(0);
    if (child == null)
      return;
    
    int left = child.getWidth() + getScrollForScreen(-1 + this.pageCount);
    child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
    
    this.firstPageAtEnd = true;
  }

  private int normalizeIndex(int index)
  {
      return index;
  }

  /**
   * Puts the first page back at its loop-mode place, one page width from the left.
   */
  private void restoreFirstChild()//首个元素需要回首
  {
    View child = getChildAt(0);
    if (child == null)
      return;
    
    int left = this.pageWidth;
    child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
    
    this.firstPageAtEnd = false;
  }

  /**
   * Moves the last page into the left spare slot at 0, so dragging before the first page shows it.
   */
  private void shiftLastChildToFront()//最后一个元素需要前置
  {
    View child = getChildAt(-1 + this.pageCount);
    if (child == null)
      return;
    
    int left = 0;
    child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
    
    this.lastPageAtFront = true;
  }

  /**
   * Returns the last page to its normal place at the last page's scroll offset.
   */
  private void restoreLastChild()//最后的元素需要复原
  {
    View child = getChildAt(-1 + this.pageCount);
    if (child == null)
      return;
    
    int left = getScrollForScreen(-1 + this.pageCount);
    child.layout(left, child.getTop(), left + child.getWidth(), child.getBottom());
    
    this.lastPageAtFront = false;
  }

  /**
   * Recounts children; fewer than two turns loop mode off, and otherwise loop mode is turned on
   * only when loopEnabled is true.
   */
  private void updateChildCount()//更新子view的个数
  {
    this.pageCount = getChildCount();
    if (this.pageCount < 2) {
      this.loopActive = false;
    } else {
    if (this.loopEnabled) {
        this.loopActive = true;
      }
    }
  }

  /**
   * Called while drawing. While the scroller runs, it copies the current position and asks for
   * another frame. Once it stops with a target pending, it commits the target and moves any
   * shifted page home. If the target was a spare slot, it jumps to the real page at the other end:
   * -1 becomes pageCount-1 and pageCount becomes 0.
   */
  public void computeScroll()//设置 scroller状态的scrollx，scrolly，重绘
  {
    if (this.scroller.computeScrollOffset()) {
      scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
      postInvalidate();
    }else if (this.targetScreen != -2) {//滚动到末尾，复原
      boolean outOfBounds = false;
      int newCurrentScreen = -1;

      this.currentScreen = this.targetScreen;

      if (this.currentScreen < 0) {
        newCurrentScreen = -1 + this.pageCount;
        outOfBounds = true;
      } else if (this.currentScreen >= this.pageCount) {
        newCurrentScreen = 0;
        outOfBounds = true;
      }

      // Pages are moved home before the jump, so the page shown after the jump is already at its
      // normal place.
      if (this.firstPageAtEnd) {
        restoreFirstChild();
      }
      if (this.lastPageAtFront) {
        restoreLastChild();
      }
      if (outOfBounds) {
        setCurrentScreenInternal(newCurrentScreen, false);
      }
      // onScreenSwitched fires after every settle; onScreenSelected fires only when the settled
      // page differs from the last one reported.
      if (this.screenSwitchListener != null) {
        this.screenSwitchListener.onScreenSwitched(this.currentScreen);
        
        if (this.lastReportedScreen != this.currentScreen) {
          this.lastReportedScreen = this.currentScreen;
          this.screenSwitchListener.onScreenSelected(this.currentScreen);
        }
      }
      
      // Clearing the target makes later frames with an idle scroller do nothing here.
      this.targetScreen = -2;
      this.dragInProgress = false;
    }
  }

  /**
   * Takes the page whose area holds the viewport centre and animates there. For example, with
   * width 1000, loop on and scroll 3600: (3600+500)/1000 = 4, minus the spare slot gives 3. With 3
   * pages that is the right spare slot, so the settle wraps to page 0.
   */
  public void snapToNearestScreen()//获取当前view index ,并滚动到那
  {
    int w = getWidth();
    int halfWidth = w / 2;
    int offsetFromCentre = getScrollX() + halfWidth;
    int newCurrentScreen = offsetFromCentre / w;

    if (this.loopActive) {
      newCurrentScreen--;
    }

    scrollToScreen(newCurrentScreen);
  }

  public int getCurrentChildIndex()
  {
    return getCurrentScreen();
  }

  public int getCurrentScreen() {
    return this.currentScreen;
  }

  /**
   * Returns the host activity's TabPageList when the context is a FileExplorerActivity, and
   * otherwise a newly built one.
   */
  public TabPageList getWindowListManager()
  {
    if ((this.context instanceof FileExplorerActivity)) {
      return ((FileExplorerActivity)this.context).getWindowListManager();
    }
    return new TabPageList();
  }

  public boolean getRightSlideLock()
  {
    return this.rightSlideLock;
  }
  public boolean getLeftSlideLock() {
    return this.leftSlideLock;
  }

  /**
   * Decides whether to take the gesture from the children. It returns true once touchState is 1,
   * or at once on press or release when switching is controllable and a drag is still running.
   */
  public boolean onInterceptTouchEvent(MotionEvent ev)//返回true，就不传递到childview
  {
    // A single child has nothing to switch to, so the children keep every event.
    if (getChildCount() == 1) {
      return false;
    }
    final int action = ev.getAction();

    // Movement is tracked here as well, so a drag claimed here has velocity history when
    // onTouchEvent reads it on release.
    if (this.velocityTracker == null) {
      this.velocityTracker = VelocityTracker.obtain();
      this.velocityTracker.clear();
    }
    this.velocityTracker.addMovement(ev);

    float curX = ev.getX();
    // Action 0 is ACTION_DOWN; the press position is what the edge-slop checks test for the whole
    // gesture.
    if (action == 0) {
      this.downX = curX;//记住坐标
    }

    if (this.downX <= this.leftEdgeSlop) {
      return false;
    }
    if (this.downX >= getWidth() - this.rightEdgeSlop) {//按下事件，超过了右侧slip
      return false;
    }
    int xDiff;
    float x;
    float y;
    switch (action & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_MOVE://移动消息
      int pointerIndex = ev.findPointerIndex(this.activePointerId);
      // With no pointer recorded from a press, the move cannot be measured.
      if (pointerIndex == -1) {
        return false;
      }
      x = ev.getX(pointerIndex);
      xDiff = (int)Math.abs(x - this.lastMotionX);
      // A locked direction is never claimed, which leaves the move to the children.
      if ((getRightSlideLock()) && (x > this.lastMotionX))
        return false;
      if ((getLeftSlideLock()) && (x < this.lastMotionX)) {
        return false;
      }

      int yDiff = (int)Math.abs(ev.getY(pointerIndex) - this.lastMotionY);
      
      // Horizontal travel must also be at least the vertical travel, so mostly vertical moves stay
      // with the children.
      boolean xMoved = (xDiff > this.touchSlop) && (xDiff >= yDiff);
      
      // Moves made with more than one pointer do not start a drag.
      if ((xMoved) && (ev.getPointerCount() == 1)) {//指针是一个
        this.touchState = 1;//手指滑动了一下啊
        if (this.screenSwitchListener != null) {
          this.screenSwitchListener.onScrollStarted(this.currentScreen);
        }
        this.dragInProgress = true;
      } else {
        // When this is not a drag, a page left part-way scrolled is snapped back to a whole page.
        if (getScrollX() % getWidth() == 0) break;//滑完了
        snapToNearestScreen();
      }
      break;
    case MotionEvent.ACTION_DOWN://按下消息
      if ((this.switchControllable) && (this.dragInProgress)) {
        return true;
      }
      x = ev.getX();//西安点按下的位置
      y = ev.getY();

      this.lastMotionX = x;//按下点坐标
      this.lastMotionY = y;
      this.activePointerId = ev.getPointerId(0);//点id

      // A press stops any running animation and clears the drag flag along with it.
      if (!this.scroller.isFinished()) {
        this.scroller.abortAnimation();
        this.dragInProgress= false;//状态还原
      }

      this.touchState = 0;//状态默认休息
      break;
    // At the end of the gesture, drag state is reset and the tracker is freed.
    case MotionEvent.ACTION_UP://最后一个离开的消息
    case MotionEvent.ACTION_CANCEL:   
      if ((this.switchControllable) && (this.dragInProgress)) {
        return true;
      }
      this.touchState = 0;//状态设置为休息
      this.activePointerId = -1;
      if (this.velocityTracker != null) {
        this.velocityTracker.recycle();
        this.velocityTracker = null;
      }
      break;
    }

    return this.touchState != 0;
  }

  /**
   * Places children side by side at their measured sizes, starting one page width in when looping
   * so the left spare slot stays free. Each child is made visible because ViewAnimator normally
   * shows only its displayed child, while dragging needs the neighbouring pages drawn.
   */
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)//设置 mairview viewgroup 大小后，可以设置子view大小位置了
  {
	  int currentOffset=0;
      if (this.loopActive)
        currentOffset = this.pageWidth;

      int childCount = getChildCount();

      for (int i = 0; i < childCount; i++) {
        View child = getChildAt(i);
        if (child != null) {
          child.setVisibility(View.VISIBLE);
          int childWidth = child.getMeasuredWidth();

          child.layout(currentOffset, 0, currentOffset + childWidth, child.getMeasuredHeight());

          currentOffset += childWidth;
        }
      }
  }

  /**
   * Takes the page width from the width spec, recounts children after adds or removes, and
   * re-scrolls to currentScreen when flagged or when the width changed. For example, going from
   * 1000 to 1600 wide on page 1 with loop on gives scrollTo(3200).
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)//确定自身大小
  {
    try
    {
      int oldWidth = this.pageWidth;
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      this.pageWidth = MeasureSpec.getSize(widthMeasureSpec);

      // Loop mode needs at least two pages.
      if ((getChildCount() < 2) || ((!this.needsChildCountUpdate) && (this.pageCount < 2))) {
        this.loopActive = false;
      }
      if (this.needsChildCountUpdate) {
        this.needsChildCountUpdate = false;
        updateChildCount();
      }

      if ((this.needsRepositioning) || (oldWidth != this.pageWidth)) {
        scrollTo(getScrollForScreen(this.currentScreen), 0);
        this.needsRepositioning = false;
      }
    }
    catch (NullPointerException e)
    {
    }
  }

  /**
   * Reports scroll progress as a fraction of a page relative to currentScreen; current 1 at 2000,
   * x 2500 and width 1000 give 0.5. The two jumps computeScroll makes out of a spare slot (0 to
   * pageWidth*pageCount, and pageWidth*(pageCount+1) to pageWidth) are not reported.
   */
  protected void onScrollChanged(int x, int y, int oldX, int oldY)//修改scroll回调
  {
    super.onScrollChanged(x, y, oldX, oldY);

    boolean isInVirtualScreen = false;

    if ((x == this.pageWidth * this.pageCount) && (oldX == 0)) {
      isInVirtualScreen = true;
    }
    else if ((x == this.pageWidth) && (oldX == this.pageWidth * (this.pageCount + 1))){
      isInVirtualScreen = true;
    }

    if ((this.screenSwitchListener != null) && (!isInVirtualScreen)) {
      int oldScreenScroll = getScrollForScreen(this.currentScreen);
      int virtualScreenWidth = getWidth();

      if (virtualScreenWidth != 0) {
        float delta = (float) (x - oldScreenScroll) / virtualScreenWidth;
        if (!Float.isNaN(delta))
          this.screenSwitchListener.onScrolled(this.currentScreen, delta);
      }
    }
  }

  /**
   * Follows a claimed drag: the scroll moves with the finger, and in loop mode pages move between
   * spare slots. On release a page is picked by fling velocity or nearest position. Returns true
   * for every event that passes the edge-slop checks.
   */
  public boolean onTouchEvent(MotionEvent event)//可以消耗事件，不传递给子控件
  {
    if (this.velocityTracker == null) {
      this.velocityTracker = VelocityTracker.obtain();
    }
    this.velocityTracker.addMovement(event);

    int action = event.getAction();
    float x = event.getX();

    if (action == 0) {
      this.downX = x;
    }

    if (this.downX <= this.leftEdgeSlop)
      return false;
    if (this.downX >= getWidth() - this.rightEdgeSlop)
      return false;
    switch (action) {
    // Both paths record the page the gesture starts on.
    case MotionEvent.ACTION_DOWN:
      if ((this.switchControllable) && (this.dragInProgress)) {
        this.pendingScreen = this.currentScreen;
        break;
      }
      this.pendingScreen = this.currentScreen;
      break;
    case MotionEvent.ACTION_MOVE:
      // A drag not claimed during interception can start here, on horizontal travel alone.
      if (this.touchState != 1) {
        final int xDiff = (int)Math.abs(x - this.lastMotionX);
        
        boolean xMoved = xDiff > this.touchSlop;
        if ((getRightSlideLock()) && (x > this.lastMotionX))
          return false;
        if ((getLeftSlideLock()) && (x < this.lastMotionX)) {
          return false;
        }
        if (xMoved) {
          if (this.screenSwitchListener != null) {
            this.screenSwitchListener.onScrollStarted(this.currentScreen);
          }
          this.dragInProgress = true;
          this.touchState = 1;
        }
      }

      if (this.touchState == 1) {
        // Positive when the finger moves left, which scrolls toward later pages.
        int deltaX = (int)(this.lastMotionX - x);
        this.lastMotionX = x;
        int scrollx = getScrollX();
        //scrollx是自己的滑动位置
        int minX = getScrollForScreen(this.currentScreen);//这个是current 位置,从0开始
        int newScrollX = scrollx + deltaX;

        // canScrollPrev and canScrollNext stop movement to either side of the current page's
        // position, while the event is still consumed.
        if (newScrollX < minX) {//左侧边界线
          if (!this.canScrollPrev)
            return true;
        }
        else if (newScrollX > minX){//右侧边界线
          if (!this.canScrollNext)
            return true;
        }
        if (deltaX < 0)//向右划动，显示第一个view时，这时需要将最后的view调整前置
        {
          // Scrolling back happens only while the offset is above 0, and scrollBy is clamped so
          // the offset never goes negative.
          if (scrollx > 0) {
            if (this.loopActive) {
              int dx = deltaX + scrollx;
              // On entering the left spare slot, the last page is brought there; back inside the
              // first page's range, the first page is taken back from the right slot.
              if (dx < getScrollForScreen(0)) {//第一个view offset没显示着
                if (!this.lastPageAtFront)
                  shiftLastChildToFront();
              }
              else if (dx < getScrollForScreen(1)) {
                if (this.firstPageAtEnd) {//第一个view跑到最后去了
                  restoreFirstChild();
                }
              }

            }

            scrollBy(Math.max(-scrollx, deltaX), 0);//scroll内部运动
          }
        } else if (deltaX > 0){
          if (this.loopActive) {
            int dx = deltaX + scrollx;
            // Past the last page, the first page moves into the right slot; back within the range
            // just before it, the last page returns from the left slot.
            if (dx > getScrollForScreen(-1 + this.pageCount)) {//显示最后一个view之后，需要将第一个view调整到最后
              if (!this.firstPageAtEnd)
                shiftFirstChildToEnd();
            }
            else if (dx > getScrollForScreen(-1 + this.pageCount) - this.pageWidth) {
              if (this.lastPageAtFront) {
                restoreLastChild();
              }
            }

          }

          // Right edge of the content as laid out now; with 3 pages of 1000 in loop mode it is
          // 4000 normally and 5000 once the first page sits after the last.
          int rightEdge = 0;
          try {
            if (this.pageCount > 0)
              if (this.firstPageAtEnd)//第一个放到最后了
                rightEdge = getChildAt(0).getRight();
              else if (this.lastPageAtFront)//最后一个到前面了
                rightEdge = getScrollForScreen(-1 + this.pageCount) + this.pageWidth;//前置了，实际最右侧位置值
              else
                rightEdge = getChildAt(-1 + this.pageCount).getRight();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }

          // Clamping keeps the viewport from passing that edge: at scroll 3000 with edge 4000 and
          // width 1000, nothing is left to scroll.
          int availableToScroll = rightEdge - scrollx - getWidth();//剪去自身，还剩余多少

          if (availableToScroll > 0) {//还能滑动
            scrollBy(Math.min(availableToScroll, deltaX), 0);
          }
        }

        if (this.screenSwitchListener != null) {//看那个index在主播放范围
          int width = this.pageWidth;
          // Page under the viewport centre, shifted by the spare slot and wrapped into range in
          // loop mode.
          int whichScreen = (getScrollX() + width / 2) / width;

          if (this.loopActive) {
            whichScreen--;

            if (whichScreen < 0) {
              whichScreen = -1 + this.pageCount;
            }

            if (whichScreen >= this.pageCount) {
              whichScreen = 0;
            }
          }

          if ((this.pendingScreen != whichScreen) && (whichScreen < this.pageCount) && (whichScreen >= 0))
          {
            this.pendingScreen = whichScreen;
          }
        }
      }
      break;
    case MotionEvent.ACTION_UP:
      if (!(this.touchState == 1)) {
        break;
      }
      VelocityTracker velocityTracker = this.velocityTracker;
      // Velocity is in pixels per second.
      velocityTracker.computeCurrentVelocity(1000);//1s,计算滑动速度
      int velocityX = (int)velocityTracker.getXVelocity();//现在的水平速度

      // A fast rightward fling goes to the previous page only when the current page's left edge is
      // right of scrollX, meaning it was dragged right; otherwise it snaps. In loop mode page 0
      // may go to -1, the left spare slot.
      if ((velocityX > 300) && (loopActive ? this.currentScreen >= 0 : this.currentScreen > 0)) {
        int left;
        try {
          // If the child is missing, the gesture settles on the nearest page instead.
          left = getChildAt(this.currentScreen).getLeft();
        }
        catch (Exception ex) {
          ex.printStackTrace();
          snapToNearestScreen();
          return true;
        }
        if (left > getScrollX()) {
          scrollToScreen(this.currentScreen - 1);
        }
        else
          snapToNearestScreen();
      }
      else if ((velocityX < -300) && (loopActive ? this.currentScreen < this.pageCount : this.currentScreen < -1 + this.pageCount)) {
        int left;
        try {
          left = getChildAt(this.currentScreen).getLeft();
        }
        catch (Exception ex) {
          ex.printStackTrace();
          snapToNearestScreen();
          return true;
        }
        // A leftward fling goes to the next page only when the current page has moved left of its
        // position; in loop mode the last page may go to pageCount, the right spare slot.
        if (left < getScrollX()) {
          scrollToScreen(this.currentScreen + 1);
        }
        else
          snapToNearestScreen();
      }
      else {
        snapToNearestScreen();
      }

      if (this.velocityTracker != null) {
        this.velocityTracker.recycle();
        this.velocityTracker = null;
      }
      this.touchState = 0;
      break;
    // Cancel settles on the nearest page without using velocity.
    case MotionEvent.ACTION_CANCEL:
      snapToNearestScreen();

      if (this.velocityTracker != null) {
        this.velocityTracker.recycle();
        this.velocityTracker = null;
      }

      this.touchState = 0;
      break;
    }

    return true;
  }

  /**
   * Removes a page and clamps the current index to the new range: 3 pages on page 2 minus one
   * leaves page 1, and with none left it becomes 0. The cleared report index makes the next settle
   * call onScreenSelected, and the next measure re-scrolls.
   */
  public void removeViewAt(int index)
  {
    this.lastReportedScreen = -2;
    this.needsChildCountUpdate = true;

    super.removeViewAt(index);

    updateChildCount();

    if (this.currentScreen >= this.pageCount) {
      this.currentScreen = Math.max(0, this.pageCount - 1);
    }
    this.needsRepositioning = true;

    requestLayout();
  }

  /**
   * Starts an animated settle toward a page, which may be -1 or pageCount in loop mode;
   * computeScroll finishes it. Calls made while an animation is still running are ignored. The
   * listener receives the wrapped real index.
   */
  public void scrollToScreen(int whichScreen)
  {
    if (this.scroller.isFinished()) {
      this.targetScreen = whichScreen;

      int screen = whichScreen;
      if (this.targetScreen < 0)
        screen = -1 + this.pageCount;
      else if (this.targetScreen >= this.pageCount)
        screen = 0;

      if (this.screenSwitchListener != null) {
        this.screenSwitchListener.onScrollTargetSet(screen);
      }
      int scrollDelta = getScrollForScreen(whichScreen) - getScrollX();

      // Duration is 1000 ms per page width of travel, capped at 200 ms: 100 px on a 1000 px page
      // takes 100 ms, and a full page takes 200 ms.
      int duration = Math.min(Math.abs(scrollDelta) * 1000 / this.pageWidth, 200);

      this.scroller.startScroll(getScrollX(), 0, scrollDelta, 0, duration);//根据偏移量，计算运动路径了
      invalidate();
    }
  }

  /**
   * Widths in pixels from the left and right edges in which a press starts no paging.
   */
  public void setEdgeSlop(int left, int right)
  {
    this.leftEdgeSlop = left;
    this.rightEdgeSlop = right;
  }

  /**
   * Jumps to a page without animation. If in or out animations are set, ViewAnimator's own switch
   * to that child runs as well. Passing true records the index as reported, so a later settle on
   * it does not call onScreenSelected.
   */
  public void setCurrentScreenInternal(int which, boolean updateLastIndex)//设置当前显示view的index
  {
    if ((super.getInAnimation() != null) || (super.getOutAnimation() != null)) {
      super.setDisplayedChild(which);
    }

    which = normalizeIndex(which);//index 校准
    if (which == -1)
      return;
    
    if (updateLastIndex) {
      this.lastReportedScreen = which;//更新 当前index
    }
    this.currentScreen = which;

    scrollTo(getScrollForScreen(this.currentScreen), 0);//移动到正确位置
    invalidate();
  }

  /**
   * Sets both the request and the active flag; the active one is still turned off at the next
   * recount or measure when there are fewer than two children.
   */
  public void setLoopEnabled(boolean ena)
  {
    this.loopEnabled = ena;
    this.loopActive = ena;
  }

  public void addView(View child)
  {
    // An index of -1 appends the child at the end.
    addView(child, -1);
  }

  /**
   * Each add shows the child, recounts pages, clears the report index and requests layout so
   * onMeasure and onLayout place the child.
   */
  public void addView(View child, int index)//设置修理一下大小位置
  {
    this.lastReportedScreen = -2;
    this.needsChildCountUpdate = true;
    child.setVisibility(View.VISIBLE);
    super.addView(child, index);

    updateChildCount();

    requestLayout();//设置好大小，绘制子view吧
  }

  public void setCanScrollNext(boolean b) {
    this.canScrollNext = b;
  }

  public void setCanScrollPrev(boolean b) {
    this.canScrollPrev = b;
  }

  public void setCurrentScreen(final int which)
  {
    setCurrentScreenInternal(which, true);
  }

  public void setLeftSlideLock(boolean locked) {
    this.leftSlideLock = locked;
  }

  public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener)
  {
    this.screenSwitchListener = onScreenSwitchListener;
  }

  public void setRightSlideLock(boolean locked)
  {
    this.rightSlideLock = locked;
  }

  /**
   * When true, a new press made while a drag is still running is intercepted at once.
   */
  public void setSwitchControlable(boolean controlable)
  {
    this.switchControllable = controlable;
  }

  /**
   * onScrollStarted fires when a drag begins and onScrolled gives the page fraction on each scroll
   * change. onScrollTargetSet fires when a settle animation starts, onScreenSwitched after each
   * settle, and onScreenSelected when the settled page changes.
   */
  public static abstract interface OnScreenSwitchListener
  {
    public abstract void onScreenSwitched(int screen);

    public abstract void onScrollStarted(int screen);

    public abstract void onScrolled(int screen, float offset);

    public abstract void onScrollTargetSet(int screen);

    public abstract void onScreenSelected(int screen);
  }
}
