/*
 * Mutable holder for a payment order: an order number, a pay URL and a nested PayParam with the
 * parameters of that payment. PayParam is a static nested class, so it can be created without an
 * outer PayOrder. It is shared by reference through setPay_param and getPay_param rather than
 * copied. All values are stored exactly as set; no method validates, formats or computes anything.
 */
package app.chat.api.model;

public class PayOrder {
    public String order_no;
    /**
     * Starts null, and getPay_param returns the same object the caller stored, so changes made to
     * that object after setting are visible through the order.
     */
    public PayParam pay_param;
    public String pay_url;

    public String getOrder_no() {
        return order_no;
    }

    public PayParam getPay_param() {
        return pay_param;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setPay_param(PayParam pay_param) {
        this.pay_param = pay_param;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    /**
     * Every amount and identifier here, including pay_amount, is kept as a String, so no numeric
     * range or format is enforced; any parsing is left to whoever reads the value.
     */
    public static class PayParam {
        public String callback_url;
        public String channel_id;
        public String checksum;
        public String client_type;
        /**
         * The only boolean here, and false until set.
         */
        public boolean isRealPhone;
        public String m_order_id;
        public String mid;

        /**
         * Declared ahead of the remaining fields but behaves like the other accessors; member
         * order has no effect on behaviour.
         */
        public String getClient_type() {
            return client_type;
        }

        public void setClient_type(String client_type) {
            this.client_type = client_type;
        }

        public String order_name;
        public String payType;
        public String pay_amount;
        public String phone_number;
        public String token;
        public String uid;
        public String unit;
        public String user_source;

        public String getCallback_url() {
            return callback_url;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getM_order_id() {
            return m_order_id;
        }

        public String getMid() {
            return mid;
        }

        public String getOrder_name() {
            return order_name;
        }

        public String getPayType() {
            return payType;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public String getUnit() {
            return unit;
        }

        public String getUser_source() {
            return user_source;
        }

        /**
         * Named isIsRealPhone because the field itself starts with "is"; under JavaBeans rules
         * this getter and setIsRealPhone both map to a property called isRealPhone, so renaming
         * either one breaks that pairing for bean-based tools.
         */
        public boolean isIsRealPhone() {
            return isRealPhone;
        }

        public void setCallback_url(String callback_url) {
            this.callback_url = callback_url;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public void setIsRealPhone(boolean isRealPhone) {
            this.isRealPhone = isRealPhone;
        }

        public void setM_order_id(String m_order_id) {
            this.m_order_id = m_order_id;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setOrder_name(String order_name) {
            this.order_name = order_name;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUser_source(String user_source) {
            this.user_source = user_source;
        }
    }
}
