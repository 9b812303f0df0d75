/*
 * Scroll callback receiving a PickerItem, the which value and the current scrolling offset.
 */
package app.picker.data;

import com.tortaren.chat.widget.picker.PickerItem;

public interface KexScrollListener {
    void onKexScrolled(PickerItem item, int which, int scrollingOffset);// 滚动中
}
