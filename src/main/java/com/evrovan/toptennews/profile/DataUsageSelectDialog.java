/*
 * A dialog for choosing how many pictures to load: 0 none, 1 medium, 2 big. The choice is stored
 * under DATA_USAGE_MODE in CloudConfig. checkSavedDataUsageMode maps the stored value onto a radio
 * button. The group listener does the reverse: it writes the new value, sets a changed flag in
 * AppConfig, posts DataUsageModeChangedEvent and closes the dialog. Cancel closes it without
 * touching any setting.
 */
package com.evrovan.toptennews.profile;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrovan.todayread.R;
import com.evrovan.toptennews.cloudconfig.CloudConfigKey;
import com.evrovan.toptennews.cloudconfig.CloudConfig;
import com.evrovan.toptennews.common.ui.dialog.CenterDialog;
import com.evrovan.toptennews.event.DataUsageModeChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class DataUsageSelectDialog extends CenterDialog {

    public DataUsageSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.data_usage_selector;
    }

    public void checkSavedDataUsageMode() {
        RadioButton checkedBtn = null;
        // Values 0, 1 and 2 select their matching buttons. Any other stored value, such as 5,
        // falls back to the no-picture button.
        switch (CloudConfig.getIntValue(CloudConfigKey.DATA_USAGE_MODE)) {
            case 0:
                checkedBtn = (RadioButton) findViewById(R.id.no_pic_mode);
                break;
            case 1:
                checkedBtn = (RadioButton) findViewById(R.id.mid_pic_mode);
                break;
            case 2:
                checkedBtn = (RadioButton) findViewById(R.id.big_pic_mode);
                break;
            default:
                checkedBtn = (RadioButton) findViewById(R.id.no_pic_mode);
                break;
        }

        // findViewById returns null when the layout has no view with that id, so the check is
        // skipped in that case.
        if (checkedBtn != null) {
            checkedBtn.setChecked(true);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        RadioGroup dataModeSelector = (RadioGroup) findViewById(R.id.data_usage_mode_selector);
        dataModeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button. An id not listed here leaves the stored
                // mode unchanged, but the flag, the event and the dismiss below still run.
                switch (i) {
                    case R.id.no_pic_mode:
                        CloudConfig.setValue(CloudConfigKey.DATA_USAGE_MODE, 0);
                        break;
                    case R.id.mid_pic_mode:
                        CloudConfig.setValue(CloudConfigKey.DATA_USAGE_MODE, 1);
                        break;
                    case R.id.big_pic_mode:
                        CloudConfig.setValue(CloudConfigKey.DATA_USAGE_MODE, 2);
                        break;
                    default:
                        break;
                }

                // 记录数据流量模式已更改
                com.evrovan.toptennews.utils.config.AppConfig.getInstance().setBoolean(com.evrovan.toptennews.utils.config.AppConfig.ConfigKey.Conf_Data_Usage_Mode_Changed, true);

                // Subscribers learn of the change through the default EventBus, after the new
                // value has already been stored.
                EventBus.getDefault().post(new DataUsageModeChangedEvent());
                dismiss();
            }
        });

        // Cancel only closes the dialog, so the stored mode and the changed flag stay as they
        // were.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
