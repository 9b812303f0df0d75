/*
 * Builds a title bar that inflates its own layout into itself and configures it from XML
 * attributes: back icon drawable and visibility, title text, color and size, and an optional click
 * handler method name. MethodClickListener resolves the handler lazily: on the first click it
 * walks the view's Context chain for a public method taking a View, then calls it reflectively.
 * The title view and back icon are looked up once after inflation; setTitle and
 * setOnBackClickListener act on them.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortaren.chat.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TitleBar extends ConstraintLayout {

    public enum Visibility {
        SHOW,
        HIDE
    }

    /**
     * The visibility attribute's integer indexes this array: 0 means SHOW and 1 means HIDE. Any
     * other value makes initAttributes throw ArrayIndexOutOfBoundsException.
     */
    public static final Visibility[] VISIBILITIES = {Visibility.SHOW, Visibility.HIDE};

    public TextView titleView;
    public ImageView backIcon;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The numeric indices are positions in the TitleBar styleable. Every value is read before
        // recycle, because the TypedArray must not be used afterwards.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0);
        // 初始化返回按钮的可见性
        int visibility = ta.getInt(2, 0);
        // Default 0 means the back icon is shown when the attribute is absent.
        Visibility preVisibility = VISIBILITIES[visibility];
        // 初始化点击事件
        String onClickMethod = ta.getString(1);
        if(onClickMethod != null) {
            // This listener is attached to the whole bar, not to the back icon.
            setOnClickListener(new MethodClickListener(this, onClickMethod));
        }
        // 初始化标题大小
        float titleSize = ta.getDimension(5, 0);
        // 初始化标题颜色
        int titleColor = ta.getColor(4, 0);
        // 初始化标题
        String title = ta.getString(3);
        // 初始化返回按钮资源
        Drawable backIconRes = ta.getDrawable(0);
        ta.recycle();
        // 导入视图
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        // The layout is attached to this bar during inflation, so these lookups find views inside
        // it and must come after it.
        titleView = findViewById(R.id.nav_title);
        backIcon = findViewById(R.id.nav_backIcon);

        if(backIconRes != null) {
            backIcon.setImageDrawable(backIconRes);
        }

        if(title != null) {
            titleView.setText(title);
        }

        // 0 is also the default for an unset color, so it is treated as absent. A fully
        // transparent color set in XML is skipped as well.
        if(titleColor != 0) {
            titleView.setTextColor(titleColor);
        }

        // getDimension already returns pixels, hence COMPLEX_UNIT_PX. A missing or zero size keeps
        // the layout's size.
        if(titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        // 设置返回按钮可见性
        backIcon.setVisibility(preVisibility == Visibility.SHOW ? VISIBLE : GONE);

    }

    /**
     * Sets the back icon's listener only; the bar's own listener from XML stays separate.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public static class MethodClickListener implements View.OnClickListener {

        /**
         * The resolved handler and the Context it was found on. Both stay null until the first
         * click and are cached afterwards.
         */
        public Method method;
        public final View view;
        public final String methodName;
        public Context context;

        public MethodClickListener(View view, String methodName) {
            this.view = view;
            this.methodName = methodName;
        }

        // 沿着Context链查找处理点击的方法
        public final void findHandlerMethod(Context context, String methodName) {
            while (context != null) {
                try {
                    if (!context.isRestricted()) {
                        Method method = context.getClass().getMethod(this.methodName, View.class);
                        // getMethod throws instead of returning null, so a miss goes to the catch
                        // and the search moves on to the base context.
                        if (method != null) {
                            this.method = method;
                            this.context = context;
                            return;
                        }
                    }
                } catch (NoSuchMethodException e) {
                }
                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            }

            final int id = view.getId();
            final String idText = id == View.NO_ID ? "" : " with id '"
                    + view.getContext().getResources().getResourceEntryName(id) + "'";
            throw new IllegalStateException("Could not find method " + this.methodName
                    + "(View) in a parent or ancestor Context for android:onClick "
                    + "attribute defined on view " + view.getClass() + idText);
        }

        @Override
        public void onClick(View v) {
            // Only the first click performs the lookup. If that lookup fails, the exception
            // propagates out of onClick.
            if (method == null) {
                findHandlerMethod(view.getContext(), methodName);
            }
            try {
                // Calls the method on the Context where it was found, passing the clicked view.
                // Reflection failures are rethrown as IllegalStateException with the cause kept.
                method.invoke(context, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(
                        "Could not execute non-public method for android:onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(
                        "Could not execute method for android:onClick", e);
            }
        }
    }
}
