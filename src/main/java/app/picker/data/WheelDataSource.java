package app.picker.data;

/**
 * <pre>
 *     desc   : 滚轮的数据源
 * </pre>
 */
public interface WheelDataSource {
    /**
     * Valid indexes for getItem run from 0 to getItemsCount() minus one.
     */
    public int getItemsCount();// 总共的pick数目
    public int getCurrentIndex();// 当前拾取的数据
    public String getItem(int index);// 根据index返回对应的pick项
}
