/*
 * Mutable holder pairing an integer update type with a list of PayNotice entries. PayNotice
 * differs from the other holders in one respect: getCurrency, getPay_platform and getProduct_name
 * return an empty string instead of null, while the two vip time getters return the stored value
 * as is.
 */
package app.chat.api.model;

import java.util.List;

public class UpdateInfo {
    /**
     * Stored and returned by reference and null until set; no empty list is substituted.
     */
    public List<PayNotice> pay_notice;
    public int update_type;

    public List<PayNotice> getPay_notice() {
        return pay_notice;
    }

    public int getUpdate_type() {
        return update_type;
    }

    public void setPay_notice(List<PayNotice> pay_notice) {
        this.pay_notice = pay_notice;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }
    public static class PayNotice {
        public int amount;
        public String currency;
        public int fee_type_id;
        public String pay_platform;
        public int price;
        public String product_name;
        /**
         * An int here, whereas the user_id fields in UserInfo and CallRecord are Strings.
         */
        public int user_id;
        public String vip_end_time;
        public String vip_start_time;

        public int getAmount() {
            return amount;
        }

        public String getCurrency() {
            // Null maps to "", so callers can concatenate or compare without a null check;
            // setCurrency(null) still stores null, and the public field still exposes it.
            return currency == null ? "" : currency;
        }

        public int getFee_type_id() {
            return fee_type_id;
        }

        public String getPay_platform() {
            return pay_platform == null ? "" : pay_platform;
        }

        public int getPrice() {
            return price;
        }

        public String getProduct_name() {
            return product_name == null ? "" : product_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getVip_end_time() {
            // No null fallback here, unlike the string getters above; a missing time comes back as
            // null, and times stay unparsed Strings.
            return vip_end_time;
        }

        public String getVip_start_time() {
            return vip_start_time;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setFee_type_id(int fee_type_id) {
            this.fee_type_id = fee_type_id;
        }

        public void setPay_platform(String pay_platform) {
            this.pay_platform = pay_platform;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setVip_end_time(String vip_end_time) {
            this.vip_end_time = vip_end_time;
        }

        public void setVip_start_time(String vip_start_time) {
            this.vip_start_time = vip_start_time;
        }
    }
}
