/*
 * Text view that takes its typeface from a font attribute in the app's XML namespace, resolved
 * through TypefaceUtils.
 */
package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import it.cytazo.ipetrolifera.utils.TypefaceUtils;

public class CustomTextView extends TextView implements CustomizableFont {
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
    }

    private void setAttrs(AttributeSet attrs) {
        // getAttributeValue gives null when the attribute is absent; attrs itself is read
        // directly, so it must not be null.
        String customFont = attrs.getAttributeValue(PREFIX, FONT_ATTRIBUTE);
        setTypeface(TypefaceUtils.get(getContext(), customFont));
    }
}
