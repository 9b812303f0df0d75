/*
 * Groups recharge offers into three sections, coins, diamond and vip, each a nested holder whose
 * list field carries RechargeItem entries. The outer class only stores the three section
 * references, and every getter and setter passes values through unchanged, with lists kept by
 * reference rather than copied. Any section, and any list inside it, stays null until set, so a
 * caller walking coins.list, for example, must check both levels first.
 */
package app.chat.api.model;

import java.util.List;

public class RechargeInfo {

    /**
     * Each section may be null on its own; nothing here ties the three together or requires all of
     * them.
     */
    public CoinsInfo coins;
    public DiamondInfo diamond;
    public VipInfo vip;

    public CoinsInfo getCoins() {
        return coins;
    }

    public DiamondInfo getDiamond() {
        return diamond;
    }

    public VipInfo getVip() {
        return vip;
    }

    public void setCoins(CoinsInfo coins) {
        this.coins = coins;
    }

    public void setDiamond(DiamondInfo diamond) {
        this.diamond = diamond;
    }

    public void setVip(VipInfo vip) {
        this.vip = vip;
    }

    /**
     * VipInfo has the same fields as DiamondInfo and CoinsInfo plus banner, but the three share no
     * common type, so code that treats sections alike must branch on each class.
     */
    public static class VipInfo {
        public String banner;

        /**
         * Entries keep the order the list was given in; no sorting or duplicate check happens
         * here.
         */
        public List<RechargeItem> list;
        /**
         * These section-level money_curr2, money_reference and period_money sit alongside
         * same-named fields on each RechargeItem; nothing copies values between the two levels.
         */
        public String money_curr2;
        public String money_reference;
        public String period_money;
        /**
         * Untyped list, so the reader must cast each element.
         */
        public List<Object> privilege;

        public String getBanner() {
            return banner;
        }

        /**
         * Returns the stored list itself, so a caller that edits it changes this object's
         * contents.
         */
        public List<RechargeItem> getList() {
            return list;
        }

        public String getMoney_curr2() {
            return money_curr2;
        }

        public String getMoney_reference() {
            return money_reference;
        }

        public String getPeriod_money() {
            return period_money;
        }

        public List<Object> getPrivilege() {
            return privilege;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setList(List<RechargeItem> list) {
            this.list = list;
        }

        public void setMoney_curr2(String money_curr2) {
            this.money_curr2 = money_curr2;
        }

        public void setMoney_reference(String money_reference) {
            this.money_reference = money_reference;
        }

        public void setPeriod_money(String period_money) {
            this.period_money = period_money;
        }

        public void setPrivilege(List<Object> privilege) {
            this.privilege = privilege;
        }
    }

    /**
     * RechargeItem is the single offer type used by all three sections, so one list renderer can
     * serve coins, diamond and vip alike.
     */
    public static class RechargeItem
    {
        /**
         * amount, gift_amount and money are ints and default to 0 when unset, while the string
         * fields default to null.
         */
        public int amount;
        public String currency;
        public String fee_title;
        public String fee_type_id;
        public int gift_amount;
        public String gift_desc;
        /**
         * gift_type, recommend and types are plain ints with no allowed range checked here.
         */
        public int gift_type;
        public String gp_product_id;
        public int money;
        /**
         * money_curr and money_curr2 are separate strings; neither is derived from money or from
         * the other.
         */
        public String money_curr;
        public String money_curr2;
        public String money_reference;
        public String pay_desc;
        public String period_money;
        public int recommend;
        public int types;

        public int getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getFee_title() {
            return fee_title;
        }

        public String getFee_type_id() {
            return fee_type_id;
        }

        public int getGift_amount() {
            return gift_amount;
        }

        public String getGift_desc() {
            return gift_desc;
        }

        public int getGift_type() {
            return gift_type;
        }

        public String getGp_product_id() {
            return gp_product_id;
        }

        public int getMoney() {
            return money;
        }

        public String getMoney_curr() {
            return money_curr;
        }

        public String getMoney_curr2() {
            return money_curr2;
        }

        public String getMoney_reference() {
            return money_reference;
        }

        public String getPay_desc() {
            return pay_desc;
        }

        public String getPeriod_money() {
            return period_money;
        }

        public int getRecommend() {
            return recommend;
        }

        public int getTypes() {
            return types;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setFee_title(String fee_title) {
            this.fee_title = fee_title;
        }

        public void setFee_type_id(String fee_type_id) {
            this.fee_type_id = fee_type_id;
        }

        public void setGift_amount(int gift_amount) {
            this.gift_amount = gift_amount;
        }

        public void setGift_desc(String gift_desc) {
            this.gift_desc = gift_desc;
        }

        public void setGift_type(int gift_type) {
            this.gift_type = gift_type;
        }

        public void setGp_product_id(String gp_product_id) {
            this.gp_product_id = gp_product_id;
        }

        /**
         * Any int is accepted, including negative values.
         */
        public void setMoney(int money) {
            this.money = money;
        }

        public void setMoney_curr(String money_curr) {
            this.money_curr = money_curr;
        }

        public void setMoney_curr2(String money_curr2) {
            this.money_curr2 = money_curr2;
        }

        public void setMoney_reference(String money_reference) {
            this.money_reference = money_reference;
        }

        public void setPay_desc(String pay_desc) {
            this.pay_desc = pay_desc;
        }

        public void setPeriod_money(String period_money) {
            this.period_money = period_money;
        }

        public void setRecommend(int recommend) {
            this.recommend = recommend;
        }

        public void setTypes(int types) {
            this.types = types;
        }
    }

    /**
     * DiamondInfo and CoinsInfo declare identical fields but are distinct classes, so a method
     * written for one will not accept the other.
     */
    public static class DiamondInfo
    {
        public List<RechargeItem> list;

        public String money_curr2;
        public String money_reference;
        public String period_money;
        public List<Object> privilege;

        /**
         * Returns null when no list was set, so an empty list and a missing list are different
         * states here.
         */
        public List<RechargeItem> getList() {
            return list;
        }

        public String getMoney_curr2() {
            return money_curr2;
        }

        public String getMoney_reference() {
            return money_reference;
        }

        public String getPeriod_money() {
            return period_money;
        }

        public List<Object> getPrivilege() {
            return privilege;
        }

        public void setList(List<RechargeItem> list) {
            this.list = list;
        }

        public void setMoney_curr2(String money_curr2) {
            this.money_curr2 = money_curr2;
        }

        public void setMoney_reference(String money_reference) {
            this.money_reference = money_reference;
        }

        public void setPeriod_money(String period_money) {
            this.period_money = period_money;
        }

        public void setPrivilege(List<Object> privilege) {
            this.privilege = privilege;
        }
    }

    /**
     * CoinsInfo declares no banner field, unlike VipInfo, so a banner for this section has nowhere
     * to go.
     */
    public static class CoinsInfo
    {
        public List<RechargeItem> list;

        public String money_curr2;
        public String money_reference;
        public String period_money;
        public List<Object> privilege;

        public List<RechargeItem> getList() {
            return list;
        }

        public String getMoney_curr2() {
            return money_curr2;
        }

        public String getMoney_reference() {
            return money_reference;
        }

        public String getPeriod_money() {
            return period_money;
        }

        public List<Object> getPrivilege() {
            return privilege;
        }

        /**
         * Replaces the whole list reference; passing null clears it, and earlier holders of the
         * old list keep it.
         */
        public void setList(List<RechargeItem> list) {
            this.list = list;
        }

        public void setMoney_curr2(String money_curr2) {
            this.money_curr2 = money_curr2;
        }

        public void setMoney_reference(String money_reference) {
            this.money_reference = money_reference;
        }

        public void setPeriod_money(String period_money) {
            this.period_money = period_money;
        }

        /**
         * Same untyped privilege list as the other sections; nothing checks its element types.
         */
        public void setPrivilege(List<Object> privilege) {
            this.privilege = privilege;
        }
    }
}
