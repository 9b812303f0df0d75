package app.chat.api.model;

import java.util.List;

/**
 * Holds one page of reviews with a total count. Each ReviewGroup pairs a top-level review in
 * detail with its own sub list, which is separate from the sub list inside that Review object.
 */
public class ReviewPage {

    public int total;
    public List<ReviewGroup> list;

    public List<ReviewGroup> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<ReviewGroup> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static  class ReviewGroup{
        public Review detail;

        public List<Review> sub;

        public Review getDetail() {
            return detail;
        }

        public List<Review> getSub() {
            return sub;
        }

        public void setDetail(Review detail) {
            this.detail = detail;
        }

        public void setSub(List<Review> sub) {
            this.sub = sub;
        }

    }

}
