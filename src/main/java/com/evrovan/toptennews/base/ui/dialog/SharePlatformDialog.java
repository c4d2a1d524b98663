/*
 * Bottom sheet listing share platforms from parallel icon and label resource arrays. Tapping an
 * item records its index and dismisses; cancel dismisses without an index. The dismiss listener
 * installed in the constructor reports the index to the PlatformSelectListener, -1 when no
 * platform was picked, and then resets it, so each dismissal reports once.
 */
package com.evrovan.toptennews.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.base.ui.viewgroup.ElementAdapter;
import com.evrovan.toptennews.common.ui.dialog.BottomDialog;
import com.evrovan.toptennews.common.ui.viewgroup.LinedLayout;
import com.evrovan.toptennews.utils.ScreenUtils;

public class SharePlatformDialog extends BottomDialog {

    private PlatformSelectListener platformListener;
    /**
     * -1 means no platform was chosen. Item taps set it, and it is reset after each dismiss
     * report.
     */
    private int mIndex = -1;
    private int[] iconResIds;
    private int[] labelResIds;

    public SharePlatformDialog(Context context) {
        super(context);
        init();
    }

    public void setPlatformListener(PlatformSelectListener platformListener) {
        this.platformListener = platformListener;
    }

    /**
     * The arrays are read in onBeforeShow when the adapter is built, so they must be set before
     * show.
     */
    public void setPlatforms(int[] iconResIds, int[] labelResIds) {
        this.iconResIds = iconResIds;
        this.labelResIds = labelResIds;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_share_platform;
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        Resources resources = getContext().getResources();
        LinedLayout ll = (LinedLayout) getContentView().findViewById(R.id.ll);
        ElementAdapter adapter = new ElementAdapter(iconResIds, labelResIds, new ElementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mIndex = position;
                dismiss();
            }
        });

        // Item width = (screen width − 2 × padding) / icon count − 1, dividing before
        // subtracting. Example: (1080 − 80) / 4 − 1 = 249. iconResIds must be set and non-empty.
        adapter.setItemSize((ScreenUtils.getScreenWidth(getContext()) - 2 * resources.getDimensionPixelOffset(R.dimen.share_platform_element_padding_horizontal))
                / iconResIds.length - 1, getContext().getResources().getDimensionPixelOffset(R.dimen.element_item_height_default));
        ll.setAdapter(adapter);
        // Cancel dismisses with mIndex still -1, so the listener receives -1.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void init() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (platformListener != null) {
                    platformListener.onPlatformSelected(mIndex);
                }
                // The reset makes a later dismissal without a tap report -1 instead of a stale
                // index.
                mIndex = -1;
            }
        });
    }

    public interface PlatformSelectListener {
        void onPlatformSelected(int index);
    }

}
