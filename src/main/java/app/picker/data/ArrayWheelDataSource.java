/*
 * Adapts an array to WheelDataSource, exposing its length, a starting index and each element's
 * toString() as the wheel entries.
 */
package app.picker.data;

/**
 * <pre>
 *     desc   : 通过数组的方式来存储数据
 * </pre>
 */
public class ArrayWheelDataSource<T> implements WheelDataSource {
    public T[] items;
    public int currentIndex;

    public ArrayWheelDataSource(T[] items) {
        // The current index defaults to -1, outside the valid range.
        this(items, -1);
    }

    public ArrayWheelDataSource(T[] items, int currentIndex) {
        this.items = items;
        this.currentIndex = currentIndex;
    }

    @Override
    public int getItemsCount() {
        return items != null && items.length > 0 ? items.length : 0;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..length-1, including -1, return null instead of throwing.
        if(index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }
}
