/*
 * Wraps child views into rows from left to right, starting a new row when the next child plus its
 * margins would pass the available width. onMeasure measures every child, records the rows in
 * lines and each row's tallest height in lineHeights. onLayout only reads those two lists, so it
 * relies on a measure pass having run first. setItems rebuilds the children as one clickable,
 * single-line TextView per label, styled from the color and background fields, and then appends
 * the optional special view.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.tortaren.chat.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    //根部布局维护一个二维数组
    public List<List<View>> lines = new ArrayList<>();
    //维护一个每列表高度的数组
    public List<Integer> lineHeights = new ArrayList<>();
    /**
     * Receives each label's text on click; it may be null, in which case clicks only toggle the
     * activated state.
     */
    public OnTextClickListener textClickListener;
    /**
     * Parsed with Color.parseColor for each label; a string it cannot parse makes setItems throw.
     * When this field is null, itemTextColorStateList is used instead.
     */
    public String itemTextColor = "#A0A0A0";

    public ColorStateList itemTextColorStateList;

    public @DrawableRes
    int itemBackgroundRes = R.drawable.flow_item_background;

    /**
     * Kept so that setItems can add it again after removeAllViews; it always ends up as the last
     * child.
     */
    public View specialView;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the special view's params with the given ones and adds it after all existing
     * children. The view must not already have a parent when this runs.
     */
    public final void layoutSpecialView(MarginLayoutParams marginLayoutParams) {
        if(specialView != null) {
            specialView.setLayoutParams(marginLayoutParams);
            addView(specialView);
        }
    }

    public void setItems(ArrayList<String> labels){
        // Removes every child, including the special view, so repeated calls replace the labels
        // instead of appending to them.
        removeAllViews();
        // A single params object with 5dp side margins and 4dp top and bottom margins is shared by
        // every label.
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(dpToPx(getContext(), 5), dpToPx(getContext(), 4),
                dpToPx(getContext(), 5), dpToPx(getContext(), 4));

        for (String labe : labels) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(marginLayoutParams);
            //给每个文字TextView设置点击事件
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the activated state. The listener receives the label text
                    // on both the selecting and the unselecting click.
                    v.setActivated(!v.isActivated());

                    CharSequence text = tv.getText();
                    if (textClickListener != null) {
                        textClickListener.onTextClick(text.toString());
                    }
                }
            });
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // At most 11 ems on one line; longer labels end with an ellipsis.
            tv.setMaxEms(11);
            tv.setLines(1);
            // These padding values are raw pixels, unlike the margins, which are converted from
            // dp.
            tv.setPadding(20, 5, 20, 5);
            // The string wins whenever it is non-null. setItemTextColor(ColorStateList) clears it
            // so that the state list is used.
            if (itemTextColor != null) {
                tv.setTextColor(Color.parseColor(itemTextColor));
            } else {
                tv.setTextColor(itemTextColorStateList);
            }
            tv.setBackgroundResource(itemBackgroundRes);
            tv.setText(labe);
            addView(tv);
        }

        // 如果有特殊内容，则添加到子布局中
        layoutSpecialView(marginLayoutParams);
    }

    /**
     * Lets children inflated from XML carry margin attributes. onMeasure and onLayout cast every
     * child's params to MarginLayoutParams.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }



    /**
     * x moves right by each child's width plus both margins, and each child is offset by its own
     * left and top margins. y moves down by the recorded row height. Example: left padding 10 and
     * a child with 5px margins and width 40 gives left 15 and right 55; the next child starts from
     * x 60.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //左边(累加)
        int tempLeft = getPaddingLeft();
        //顶部
        int tempTop = getPaddingTop();

        //得到二维数组的行数
        int lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {

            //拿到每一行的view
            int lineHeight = lineHeights.get(i);
            List<View> views = lines.get(i);
            int size = views.size();

            for (int j = 0; j < size; j++) {
                View view = views.get(j);

                MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
                int left = tempLeft + lp.leftMargin;
                int top = tempTop + lp.topMargin;
                int right = left + view.getMeasuredWidth();
                int bottom = top + view.getMeasuredHeight();
                view.layout(left, top, right, bottom);

                tempLeft += view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            tempLeft = getPaddingLeft();
            tempTop += lineHeight;
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 5dp at
     * density 2.75 is 13.75, plus 0.5 is 14.25, which becomes 14.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static OnTextClickListener getTextClickListener(FlowLayout layout){
        return layout.textClickListener;
    }

    //重新测量宽高：指导childView的measure
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a provisional size; setMeasuredDimension below replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rows are rebuilt from scratch on each pass, so onLayout never sees rows from an earlier
        // pass.
        lines.clear();
        lineHeights.clear();

        //宽高测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width available to rows, excluding horizontal padding; the wrap test compares against
        // this.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight();
        int widthResult = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightResult = 0;

        //均需亲自测量childView并分行，然后相加计算自适应宽高
        //纪录最大宽度
        int maxWidth = widthResult - getPaddingLeft() - getPaddingRight();
        //当前行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;

        //重新计算高度的纪录
        heightResult = heightResult + getPaddingTop() + getPaddingBottom();

        //纪录一列中所有的View
        List<View> lineViews = new ArrayList<>();
        //纪录ViewGroup内部child的数量
        int childCount = getChildCount();

        //遍历所有的childView，指导他们测量自己的宽高
        for (int i = 0; i < childCount; i++) {

            // measureChild subtracts this view's padding but not the child's margins, so the
            // margins are added by hand below.
            View child = getChildAt(i);
            //直接childView去测量
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //获取childView的布局参数
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            //该childView实际占有的宽高(margin)
            int childWidth = lp.leftMargin + lp.rightMargin + child.getMeasuredWidth();
            int childHeight = lp.topMargin + lp.bottomMargin + child.getMeasuredHeight();

            // Example: widthSize 300, current row 250 and a child 60 wide gives 310 > 300, so the
            // row is saved and the child opens the next one. If the very first child is wider than
            // widthSize, an empty row of height 0 is saved before it.
            if (lineWidth + childWidth > widthSize) {
                //内容超过ViewGroupz最大宽度
                //更新最大宽度
                maxWidth = Math.max(lineWidth, widthSize);
                //叠加当前高度,  widthSize 使尺寸最大化
                heightResult += lineHeight;

                //纪录上一列的行高
                lineHeights.add(lineHeight);
                //纪录当前列的view
                lines.add(lineViews);

                //重置
                lineWidth = childWidth;
                lineHeight = childHeight;

                lineViews = new ArrayList<>();
                lineViews.add(child);
            } else {
                lineWidth += childWidth;
                //lineHeight是上一行和本行childView所占高度最大值
                lineHeight = Math.max(lineHeight, childHeight);
                lineViews.add(child);
            }

            //最后一列的时候的特殊处理
            if (i == childCount - 1) {
                // The wrap branch never closes the last row, so it is saved here. With no children
                // neither list gets an entry, and the height is just the vertical padding.
                lines.add(lineViews);
                maxWidth = Math.max(lineWidth, maxWidth);
                heightResult += lineHeight;
                lineHeights.add(lineHeight);
            }
        }
        widthResult = maxWidth;
        //宽高均为精确模式
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            widthResult = widthSize + getPaddingLeft() + getPaddingRight();
            heightResult = heightSize;
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    /**
     * Applies only to labels created by the next setItems call.
     */
    public void setItemBackground(@DrawableRes int itemBackground){
        this.itemBackgroundRes = itemBackground;
    }

    public void setItemTextColor(ColorStateList itemTextColor){
        // Clears the string so that setItems takes the ColorStateList branch; existing labels keep
        // their color.
        this.itemTextColor = null;
        this.itemTextColorStateList = itemTextColor;
    }

    public void setItemTextColor(String itemTextColor){
        this.itemTextColor = itemTextColor;
    }

    public interface OnTextClickListener{
        void onTextClick(String text);
    }

    public void setTextClickListener(OnTextClickListener textClickListener){
        this.textClickListener = textClickListener;
    }

    /**
     * Adds the view at once with 10dp side and 5dp vertical margins. When setItems adds it again,
     * it gets the labels' 5dp/4dp params instead.
     */
    public void setSpecialView(View specialView) {
        this.specialView = specialView;
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(dpToPx(getContext(), 10f), dpToPx(getContext(), 5f),
                dpToPx(getContext(), 10f), dpToPx(getContext(), 5f));
        layoutSpecialView(marginLayoutParams);
    }
}
