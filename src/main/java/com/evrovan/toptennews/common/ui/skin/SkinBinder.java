/*
 * Binds skin keys to views and applies colours, drawables, images and text sizes from the light or
 * night tables according to the global mode and font size. A view's keys live in its R.id.skin_tag
 * slot, as either one FontType or a SkinTag of up to five keys. Strings in the plain tag slot are
 * parsed into that slot by applyTagString, and the plain tag is then cleared. applySkinKey picks
 * the table row from the key's category and the current mode, and chooses the setter from the
 * row's type code and the view's class. Mode and font changes are persisted through UserSettings
 * and announced to registered StatusBarOwner objects.
 */
package com.evrovan.toptennews.common.ui.skin;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.view.SkinSimpleDraweeView;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.UserSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.widget.NumberPicker;

public class SkinBinder {
    /**
     * Persisted by ordinal through UserSettings.setMode, so LIGHT_MODE is 0 and NIGHT_MODE is 1,
     * and reordering changes what stored values mean. Any value other than LIGHT_MODE, COUNT
     * included, selects the night tables.
     */
    public static enum SkinMode {
        LIGHT_MODE,
        NIGHT_MODE,

        COUNT
    }

    /**
     * Persisted by ordinal through UserSettings.setFontSize (NORMAL 0, LARGE 1, SMALL 2). The
     * ordinal is also the first index into FontSizeOption.FONT_SIZE_TABLE, so this order must
     * match that table's rows.
     */
    public static enum FontSize {
        FONT_NORMAL,
        FONT_LARGE,
        FONT_SMALL,

        COUNT
    }

    /**
     * One label per FontSize constant in declaration order, with an empty string at the COUNT
     * position, so a label is fetched by ordinal.
     */
    public static final String[] fontSizeLabels = {"中", "大", "小", ""};

    /**
     * While this is false, toggleMode, setMode2, setSkinTags, applyTagStringTree, applySkinKey,
     * reapplySkin, setSkinKey and setSkinKeyById return at once. setFont and applyWindowBackground
     * do not check it.
     */
    private static boolean skinEnabled = false;

    private static SkinMode currentMode = SkinMode.LIGHT_MODE;
    private static FontSize currentFont = FontSize.FONT_NORMAL;

    /**
     * Holds strong references until removeListener is called, and as a set it notifies each owner
     * once per change. Owners must not add or remove listeners inside their callbacks, because the
     * set is being iterated at that moment.
     */
    private static Set<StatusBarOwner> listeners = new HashSet<>();
    /**
     * Current-mode bitmaps, one per image key at offset key.ordinal() minus IAMGE_BEGIN.ordinal().
     * Slots stay null until setMode2 first rebuilds them.
     */
    private static Bitmap[] bitmaps = new Bitmap[FontType.getImageCount()];

    /**
     * Returns a fixed size per font setting: FONT_LARGE gives 25, FONT_SMALL gives 19, and
     * FONT_NORMAL or COUNT falls through to 22.
     */
    public static int getTextSize() {
        if (getFont() == FontSize.FONT_LARGE)
            return 25;
        else if (getFont() == FontSize.FONT_SMALL)
            return 19;
        else
            return 22;
    }

    /**
     * Any current value other than LIGHT_MODE switches to light.
     */
    public static void toggleMode() {
        if (!skinEnabled)
            return;

        if (currentMode == SkinMode.LIGHT_MODE)
            setMode2(SkinMode.NIGHT_MODE);
        else
            setMode2(SkinMode.LIGHT_MODE);
    }

    /**
     * currentMode is set first because the bitmap rebuild, and any listener that calls getMode,
     * must see the new value; persistence follows the listeners. Passing the mode already in
     * effect is a no-op, so nothing is rebuilt or saved.
     */
    public static void setMode2(SkinMode mode) {
        if (!skinEnabled || mode == currentMode)
            return;

        currentMode = mode;

        ThemeBitmap[] images = null;
        if (mode == SkinMode.LIGHT_MODE)
            images = SkinTable.IMAGE_TABLE;
        else
            images = NightSkinResources.nightImages;

        // Only indices below the chosen table's length are rewritten; with the one-row night
        // table, just bitmaps[0] changes.
        for (int i = 0; i < images.length; ++i)
        {
            bitmaps[i] = images[i].createBitmap();
        }

        for (StatusBarOwner owner : listeners) {
            owner.applyStatusBar();
        }

        UserSettings.getInstance().setMode(currentMode.ordinal());
    }

    /**
     * Unlike setMode2, this does not check skinEnabled, and it calls onStatusBarChanged rather
     * than applyStatusBar. No view is resized here, so text sizes change only when views are
     * skinned again.
     */
    public static void setFont(FontSize font) {
        if (font == currentFont)
            return;

        currentFont = font;

        for (StatusBarOwner owner : listeners) {
            owner.onStatusBarChanged();
        }

        UserSettings.getInstance().setFontSize(font.ordinal());
    }

    public static void addListener(StatusBarOwner owner) {
        if (!listeners.contains(owner)) {
            listeners.add(owner);
        }
    }

    public static void removeListener(StatusBarOwner listener) {
        listeners.remove(listener);
    }

    // Up to SKIN_TAG_LEN skin keys bound to one view; unused slots hold SKIN_INDEX_END.
    private static class SkinTag {
        public static final int SKIN_TAG_LEN = 5;
        public FontType[] skinKeys = new FontType[SKIN_TAG_LEN];

        public SkinTag() {
            for (int i = 0; i < skinKeys.length; i++)
                skinKeys[i] = FontType.SKIN_INDEX_END;
        }

        /**
         * Fills the first free slot. When all five are taken the key is dropped without error, and
         * a key already present is stored again in another slot.
         */
        public void add(FontType key) {
            int i = 0;
            while (i < skinKeys.length && FontType.SKIN_INDEX_END != skinKeys[i])
                i++;

            if (i < SKIN_TAG_LEN)
                skinKeys[i] = key;
        }

        /**
         * Copies keys only up to the first empty slot of skinTag, so keys after a gap are lost,
         * and each copy still passes through add and its five-slot limit.
         */
        public void addAll(SkinTag skinTag) {
            int i = 0;
            while (i < skinTag.skinKeys.length && FontType.SKIN_INDEX_END != skinTag.skinKeys[i]) {
                add(skinTag.skinKeys[i]);
                i++;
            }
        }
    }

    /**
     * Reads only the R.id.skin_tag slot, which holds either a SkinTag or a single FontType; any
     * other tag is ignored.
     */
    private static void applySkinTag(View view) {
        Object tag = view.getTag(R.id.skin_tag);
        if (tag instanceof SkinTag) {
            SkinTag skinTag = (SkinTag) tag;
            for (FontType key : skinTag.skinKeys) {
                // Empty slots hold SKIN_INDEX_END; this ordinal check skips them, along with any
                // key declared after that marker.
                if (key.ordinal() < FontType.SKIN_INDEX_END.ordinal())
                    applySkinKey(key, view);
            }
        } else if (tag instanceof FontType) {
            FontType key = (FontType) tag;
            applySkinKey(key, view);
        }
    }

    /**
     * keysStr is one FontType name or several joined by '|'. A pending string tag is extended and
     * parsed instead. Otherwise the view must already carry a skin tag, or the call does nothing.
     */
    public static void setSkinTags(View view, String keysStr) {
        if (!skinEnabled || view == null || TextUtils.isEmpty(keysStr))
            return;

        Object tag = view.getTag();
        if (tag != null && (tag instanceof String)) {
            // 普通标签为字符串时，追加后统一解析。
            view.setTag(((String) tag) + "|" + keysStr);
            applyTagString(view);
            return;
        }

        // 合并到视图已有的皮肤标签中。
        FontType key = null;
        SkinTag skinTag = null;

        Object valSkinTag = getSkinTag(view);
        if (valSkinTag == null)
            return;

        String[] keyStrs = keysStr.split("\\|");
        if (keyStrs.length == 1) {
            try {
                key = Enum.valueOf(FontType.class, keyStrs[0].trim());
            } catch (IllegalArgumentException e) {
                key = null;
            }
        } else if (keyStrs.length > 0) {
            skinTag = new SkinTag();
            // Slots are filled by position, so an unknown name leaves SKIN_INDEX_END in its slot
            // and the addAll below stops there. For example, "A|BAD|C" gives [A, END, C, END, END]
            // and only A is merged. Names past the fifth are ignored.
            for (int i = 0; i < keyStrs.length && i < SkinTag.SKIN_TAG_LEN; i++) {
                try {
                    FontType k = Enum.valueOf(FontType.class, keyStrs[i].trim());
                    skinTag.skinKeys[i] = k;
                } catch (IllegalArgumentException e) {
                }
            }
        }

        if (key != null || skinTag != null) {
            SkinTag newSkinTag = null;
            // A single existing key is promoted to a SkinTag, while an existing SkinTag is
            // extended in place and stored again.
            if (valSkinTag instanceof FontType) {
                newSkinTag = new SkinTag();
                newSkinTag.add((FontType) valSkinTag);
            } else if (valSkinTag instanceof SkinTag) {
                newSkinTag = (SkinTag) valSkinTag;
            }

            if (key != null) {
                newSkinTag.add(key);
            } else if (skinTag != null) {
                newSkinTag.addAll(skinTag);
            }

            view.setTag(R.id.skin_tag, newSkinTag);
            applySkinTag(view);
        }
    }

    /**
     * One name becomes a single FontType through setSkinKey, several names become a new SkinTag,
     * and unknown names are skipped. In both cases any earlier skin tag is replaced, not merged.
     */
    private static void applyTagString(View view) {
        String theStr = null;
        Object tag = view.getTag();
        if (tag != null && (tag instanceof String)) {
            theStr = (String) tag;
        }

        if (tag != null && (tag instanceof String)) {
            // Apply skin to this view.
            FontType key = null;
            SkinTag skinTag = null;

            String[] strs = theStr.split("\\|");
            if (strs.length == 1) {
                try {
                    key = Enum.valueOf(FontType.class, strs[0].trim());
                    setSkinKey(view, key);
                } catch (IllegalArgumentException e) {
                    key = null;
                }
            } else if (strs.length > 0) {
                skinTag = new SkinTag();
                // add appends, so unlike setSkinTags an unknown name leaves no gap; when there are
                // more than five valid names only the first five are kept.
                for (int i = 0; i < strs.length; i++) {
                    try {
                        FontType k = Enum.valueOf(FontType.class, strs[i].trim());
                        skinTag.add(k);
                    } catch (IllegalArgumentException e) {
                    }
                }

                view.setTag(R.id.skin_tag, skinTag);
                applySkinTag(view);
            }
        }

        // The plain tag is cleared unconditionally, even when it was not a String, so after
        // applyTagStringTree no view in the tree keeps a plain tag.
        view.setTag(null);
    }

    /**
     * Parses the root first, then every descendant in the pre-order returned by getDescendants.
     */
    public static void applyTagStringTree(View view) {
        if (!skinEnabled)
            return;

        applyTagString(view);

        List<View> list = getDescendants(view);
        for (int i = 0; i < list.size(); ++i)
        {
            View child  = list.get(i);
            applyTagString(child);
        }
    }

    /**
     * The key's category picks the table, and the row's type code and the view's class pick the
     * setter. A row that matches no branch for this view leaves the view unchanged.
     */
    private static void applySkinKey(FontType key, View view) {
        if (!skinEnabled)
            return;

        if (FontType.isColor(key)) {
            SkinColorRes colorType = getColorRes(key);
            if (colorType.getType() == SkinColorRes.TYPE_BACKGROUND) {
                view.setBackgroundColor(colorType.getColor());
            } else if (colorType.getType() == SkinColorRes.TYPE_TEXT_COLOR && view instanceof TextView) {
                ((TextView) view).setTextColor(colorType.getColor());
            } else if (colorType.getType() == SkinColorRes.TYPE_TEXT_COLORSTATELIST && view instanceof TextView) {
                ((TextView) view).setTextColor(colorType.getColorStateList2());
            } else if (colorType.getType() == SkinColorRes.TYPE_HINT_COLOR && view instanceof EditText) {
                ((EditText) view).setHintTextColor(colorType.getColor());
            } else if (colorType.getType() == SkinColorRes.TYPE_HINT_COLORSTATELIST && view instanceof EditText) {
                ((EditText) view).setHintTextColor(colorType.getColorStateList2());
            } else if (colorType.getType() == SkinColorRes.TYPE_NUMBERPICKER_TEXT_COLOR && view instanceof NumberPicker) {
                ((NumberPicker) view).setTextColor(colorType.getColor());
            }
        } else if (FontType.isImage(key)) {
            Bitmap bitmap = bitmaps[key.ordinal() - FontType.IAMGE_BEGIN.ordinal()];
            // SimpleDraweeView is an ImageView, so it must be tested first. It receives the table
            // row's id as its placeholder, not the cached bitmap.
            if (view instanceof SimpleDraweeView) {
                ThemeBitmap themeBitmap = getImageRes(key);
                ((SimpleDraweeView)view).getHierarchy().setPlaceholderImage(themeBitmap.getId());
            } else if (view instanceof ImageView) {
                ImageView v = (ImageView)view;
                v.setImageBitmap(bitmap);
            } else {
                // setBackgroundDrawable is deprecated from Jelly Bean on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(new BitmapDrawable(SeNewsApplication.getAppContext().getResources(), bitmap));
                } else {
                    view.setBackgroundDrawable(new BitmapDrawable(SeNewsApplication.getAppContext().getResources(), bitmap));
                }
            }
        } else if (FontType.isDrawable(key)) {
            ThemeDrawable themeDrawable = getDrawableRes(key);
            // ProgressBar is tested before the type code, so every drawable key bound to one
            // becomes its indeterminate drawable.
            if (view instanceof ProgressBar) {
                ((ProgressBar)view).setIndeterminateDrawable(themeDrawable.getDrawable());
            } else if (themeDrawable.getType() == 1) {
                if (view instanceof TextView) {
                    TextView textView = (TextView)view;
                    // If the resource cannot be parsed as colour state list XML, the exception is
                    // swallowed and the text colour stays as it was.
                    try {
                        XmlResourceParser xmlColors = view.getResources().getXml(themeDrawable.getResId());
                        ColorStateList colorStateList = ColorStateList.createFromXml(view.getResources(), xmlColors);
                        textView.setTextColor(colorStateList);
                    } catch (Exception e) {
                    }
                }
            } else if (themeDrawable.getType() == 5) {
                if (view instanceof SkinSimpleDraweeView) {
                    SkinSimpleDraweeView skinDV = (SkinSimpleDraweeView) view;
                    skinDV.setNightMode(getMode() == SkinMode.NIGHT_MODE);
                }
            } else if (themeDrawable.getType() == 7) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageDrawable(themeDrawable.getDrawable());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    view.setBackground(themeDrawable.getDrawable());
                else
                    view.setBackgroundDrawable(themeDrawable.getDrawable());
            }
        } else if (FontType.isFont(key)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                FontSizeOption fontSizeOption = getFontRes(key);
                // Sizes are set in dip, so they do not follow the system font scale.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeOption.getSize());
            }
        }
    }

    /**
     * Reapplies only keys already stored in skin_tag slots, for the root and every descendant.
     * String tags are not parsed here, so they must have been processed by applyTagStringTree
     * first.
     */
    public static void reapplySkin(View view) {
        if (!skinEnabled)
            return;

        if (view.getTag(R.id.skin_tag) != null) {
            applySkinTag(view);
        }

        List<View> list = getDescendants(view);
        for (int i = 0; i < list.size(); ++i)
        {
            if (list.get(i).getTag(R.id.skin_tag) != null)
                applySkinTag(list.get(i));
        }
    }

    public static SkinMode getMode() {
        return currentMode;
    }

    public static FontSize getFont() {
        return currentFont;
    }

    /**
     * Replaces whatever skin tag the view had with this single key and applies it at once.
     */
    public static void setSkinKey(View view, FontType key) {
        if (!skinEnabled)
            return;

        view.setTag(R.id.skin_tag, key);
        applySkinTag(view);
    }

    private static Object getSkinTag(View view) {
        Object tag = view.getTag(R.id.skin_tag);
        return tag;
    }

    /**
     * The id must be found under parent, because the result goes straight into setSkinKey.
     */
    public static void setSkinKeyById(View parent, int id, FontType skinKey) {
        if (!skinEnabled)
            return;

        View target = parent.findViewById(id);
        setSkinKey(target, skinKey);
    }

    /**
     * Collects descendants depth-first in pre-order, excluding the root: a root with children A
     * (which holds A1) and B yields [A, A1, B].
     */
    private static List<View> getDescendants(View view) {
        List<View> all = new ArrayList<View>();

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                View child = vg.getChildAt(i);
                all.add(child);
                all.addAll(getDescendants(child));
            }
        }
        return all;
    }

    /**
     * The row index is the key's offset from the colour marker, so _____COLOR_BEGIN_____ maps to
     * row 0 and the next key to row 1. applySkinKey checks isColor before calling this.
     */
    private static SkinColorRes getColorRes(FontType key) {
        SkinColorRes[] table = null;
        table = currentMode == SkinMode.LIGHT_MODE ? SkinTable.COLOR_TABLE : NightSkinResources.nightColors;
        return table[key.ordinal() - FontType._____COLOR_BEGIN_____.ordinal()];
    }

    private static ThemeDrawable getDrawableRes(FontType key) {
        ThemeDrawable[] table = null;
        table = currentMode == SkinMode.LIGHT_MODE ? SkinTable.DRAWABLE_TABLE : NightSkinResources.nightDrawables;
        return table[key.ordinal() - FontType.DRAWABLE_BEGIN.ordinal()];
    }

    /**
     * The row is the current FontSize ordinal and the column is the key's offset from FONT_BEGIN,
     * so FONT_LARGE reads row 1.
     */
    public static FontSizeOption getFontRes(FontType key) {
        return FontSizeOption.FONT_SIZE_TABLE[currentFont.ordinal()][key.ordinal() - FontType.FONT_BEGIN.ordinal()];
    }

    private static ThemeBitmap getImageRes(FontType key) {
        ThemeBitmap[] table = null;
        table = currentMode == SkinMode.LIGHT_MODE ? SkinTable.IMAGE_TABLE : NightSkinResources.nightImages;
        return table[key.ordinal() - FontType.IAMGE_BEGIN.ordinal()];
    }


    /**
     * Overrides only a decor background that is a ColorDrawable with non-zero alpha; a missing,
     * transparent or non-colour background is left alone. Runs whether or not skinning is enabled.
     */
    public static void applyWindowBackground(Activity activity) {
        if (activity == null)
            return;
        Window window = activity.getWindow();
        if (window == null)
            return;
        View decorView = window.getDecorView();
        if (decorView == null)
            return;
        Drawable background = decorView.getBackground();
        if (background == null || !(background instanceof ColorDrawable) || ((ColorDrawable)background).getAlpha() == 0)
            return;
        // The night value equals the night reply, opaque list and comment list backgrounds in
        // nightColors.
        final int defaultWindowBackground = currentMode == SkinMode.LIGHT_MODE ? Color.WHITE : 0xFF2d2e32;
        activity.getWindow().getDecorView().setBackgroundColor(defaultWindowBackground);
    }

}
