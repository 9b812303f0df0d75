/*
 * Compound header view that inflates a fixed child layout into itself and configures it entirely
 * from styled attributes during construction. It sets the title and subtitle text, sizes and
 * colours, the height of a rounded image card, and a divider line's margins and colour. A
 * content-type attribute picks which children are shown, and two more attributes toggle the line
 * and an overflow icon. An optional method-name attribute installs ClickMethodListener, which
 * finds a public method(View) on the context chain at the first click and calls it reflectively.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortaren.chat.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HeaderLayout extends ConstraintLayout {

    public TextView startText, endText;
    public ImageView posterImage;

    public enum ContentType {
        NORMAL,
        SUBTITLE,
        HEADERIMAGE
    }

    public enum Visibility {
        SHOW,
        HIDE
    }

    /**
     * Lookup tables indexed directly by integer attribute values, so a value of 1 selects SUBTITLE
     * or HIDE.
     */
    public static final ContentType[] contentTypes = {ContentType.NORMAL, ContentType.SUBTITLE, ContentType.HEADERIMAGE};
    public static final Visibility[] visibilityStates = {Visibility.SHOW, Visibility.HIDE};

    public HeaderLayout(Context context) { this(context, null); }

    public HeaderLayout(Context context, AttributeSet attrs) { this(context, attrs, -1); }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderLayout, defStyle, 0);
        // Integer attributes default to 0, which maps to NORMAL and SHOW when they are absent.
        int index = a.getInt(0, 0);
        int lineAttr = a.getInt(10, 0);
        // Despite its name, this value controls the overflow icon img_more, not endText.
        int endTxtVisibility = a.getInt(11, 0);

        ContentType contentType = contentTypes[index];
        Visibility visibility = visibilityStates[endTxtVisibility];
        Visibility lineVisibility = visibilityStates[lineAttr];

        float lineStartMargin = a.getDimension(4, 0);
        float lineEndMargin = a.getDimension(3, 0);
        float headerImageHeight = a.getDimension(1, 0);
        // When it is set, the whole header becomes clickable; the method lookup is deferred until
        // the first click.
        String headerClickMethod = a.getString(9);

        if (headerClickMethod != null) {
            setOnClickListener(new ClickMethodListener(this, headerClickMethod));
        }

        int lineColor = a.getColor(2, 0);
        float startTxtSize = a.getDimension(7, 0);
        float endTxtSize = a.getDimension(15, 0);
        int startTxtColor = a.getColor(6, 0);
        int endTxtColor = a.getColor(14, 0);
        String startTxt = a.getString(5);
        String endTxt = a.getString(13);
        // Recycled before inflation, which is why every value needed later is first copied into a
        // local.
        a.recycle();

        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_header, this);

        startText = findViewById(R.id.tv_start);
        endText = findViewById(R.id.tv_end);
        ImageView menuItems = findViewById(R.id.img_more);
        View line = findViewById(R.id.line);
        CardView header = findViewById(R.id.cv_header);
        posterImage = findViewById(R.id.poster_image);

        startText.setText(startTxt);
        endText.setText(endTxt);

        startText.setTextColor(startTxtColor);
        endText.setTextColor(endTxtColor);

        startText.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTxtSize);
        endText.setTextSize(TypedValue.COMPLEX_UNIT_PX, endTxtSize);

        // Poster Imageview
        ConstraintLayout.LayoutParams headerParams = (ConstraintLayout.LayoutParams) header.getLayoutParams();
        // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so the height is the
        // attribute's pixel dimension truncated to int.
        headerParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, headerImageHeight, getResources().getDisplayMetrics());
        // A radius of half the height rounds the card's ends fully; for example, a height of 48 px
        // gives a radius of 24.
        header.setRadius((float) (headerImageHeight / 2.0));
        header.setLayoutParams(headerParams);

        // horizontal line
        ConstraintLayout.LayoutParams lineParams = (ConstraintLayout.LayoutParams) line.getLayoutParams();
        lineParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, lineStartMargin, getResources().getDisplayMetrics()));
        lineParams.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, lineEndMargin, getResources().getDisplayMetrics()));
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(lineColor);

        // Every case only switches views on. Views not listed for a type keep whatever visibility
        // the inflated layout gives them.
        switch (contentType) {
            case NORMAL:
                startText.setVisibility(VISIBLE);
                break;
            case SUBTITLE:
                startText.setVisibility(VISIBLE);
                endText.setVisibility(VISIBLE);
                break;
            case HEADERIMAGE:
                startText.setVisibility(VISIBLE);
                header.setVisibility(VISIBLE);
                break;
        }

        line.setVisibility((lineVisibility == Visibility.SHOW) ? VISIBLE : GONE);

        menuItems.setVisibility((visibility == Visibility.SHOW) ? VISIBLE : GONE);
    }

    public CharSequence getSubTitle() {
        return endText.getText();
    }

    public void setMainTitle(CharSequence title) {
        startText.setText(title);
    }

    public void setSubTitle(CharSequence subtitle) {
        endText.setText(subtitle);
    }

    /**
     * Resolves the named method lazily and caches it together with the context that declares it,
     * in the same way as android:onClick.
     */
    public static class ClickMethodListener implements View.OnClickListener {
        public final View view;
        public final String methodName;
        public Method clickMethod;
        public Context hostContext;

        public ClickMethodListener(View view, String methodName) {
            this.view = view;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            // resolveClickMethod throws when nothing matches, so invoke below only runs with a
            // resolved method; later clicks reuse the cached pair.
            if (clickMethod == null) {
                resolveClickMethod(view.getContext(), methodName);
            }
            try {
                // Called on the declaring context with the clicked view. Access and target
                // failures are rethrown as IllegalStateException.
                clickMethod.invoke(hostContext, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not execute method for android:onClick", e);
            }
        }

        // Walks the context chain looking for a public method(View) with the configured name.
        public final void resolveClickMethod(Context context, String methodName) {
            // Starts at the given context and unwraps ContextWrapper layers through getBaseContext
            // until reaching a non-wrapper. The first match found from the outermost layer inward
            // wins.
            for (; context != null; context = (context instanceof ContextWrapper) ? ((ContextWrapper) context).getBaseContext() : null) {
                try {
                    // Restricted contexts are skipped without checking for the method.
                    if (!context.isRestricted()) {
                        // getMethod sees only public methods, inherited ones included. A missing
                        // method throws NoSuchMethodException, which moves the search to the next
                        // context.
                        Method clickMethod = context.getClass().getMethod(this.methodName, View.class);
                        if (clickMethod != null) {
                            this.clickMethod = clickMethod;
                            hostContext = context;
                            return;
                        }
                    }
                } catch (NoSuchMethodException e) {
                }

            }

            int id = view.getId();
            // The resource entry name is added only when the view has an id, so the error can
            // identify which view declared the attribute.
            String idText = id == View.NO_ID ? "" : " with id '" + this.view.getContext().getResources().getResourceEntryName(id) + "'";
            throw new IllegalStateException("Could not find method " + this.methodName + "(View) in a parent or ancestor Context for android:onClick attribute defined on view " + ((Object) view.getClass()) + idText);
        }

    }

}
