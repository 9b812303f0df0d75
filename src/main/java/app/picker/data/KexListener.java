/*
 * Callbacks fired with the PickerItem when picking completes or is canceled.
 */
package app.picker.data;

import com.tortaren.chat.widget.picker.PickerItem;

public interface KexListener {
    void onKexPicked(PickerItem result);// 拾取完成
    void onKexCanceled(PickerItem result);// 取消拾取
}
