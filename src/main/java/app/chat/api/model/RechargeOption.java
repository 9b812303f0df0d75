/*
 * Mutable holder for one recharge option: amounts, price strings, gift fields, product identifiers
 * and display texts. Each field is public and has a getter and setter that pass the value through
 * unchanged, so the class does no formatting, currency handling or arithmetic. Money-like values
 * are split between int fields such as amount and gift_amount and String fields such as money,
 * money_reference, discount and symbol_money. Callers that compute with the string forms must
 * parse them themselves.
 */
package app.chat.api.model;

public class RechargeOption {

    /**
     * Integer amount of the option, separate from the text price in money; nothing here keeps the
     * two consistent.
     */
    public int amount;
    public String discount;
    public String fee_desc;
    public String fee_type_id;
    /**
     * gift_amount, gift_desc and gift_type are independent fields; setting one does not clear or
     * update the others, so an option can carry a description alongside a zero amount.
     */
    public int gift_amount;
    public String gift_desc;
    public int gift_type;
    /**
     * Product identifier kept as a String with no validation.
     */
    public String gp_product_id;
    public String money;
    public String money_reference;
    public String pay_desc;
    /**
     * recommend, sell_type, subtitle_type and types are plain ints with no constants or range
     * checks in this class; whatever value is set is returned as is.
     */
    public int recommend;
    public int sell_type;
    public String subtitle;
    public int subtitle_type;
    /**
     * 货币符号
     */
    public String symbol;
    /**
     * 带货币符号的金额
     */
    public String symbol_money;
    /**
     * Four display texts with no ordering or presence rule between them; any of them may be null
     * while the others are set.
     */
    public String title1;
    public String title2;
    public String title3;
    public String title4;
    public int types;


    public int getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFee_desc() {
        return fee_desc;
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

    public String getMoney() {
        return money;
    }

    public String getMoney_reference() {
        return money_reference;
    }

    public String getPay_desc() {
        return pay_desc;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getSell_type() {
        return sell_type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSubtitle_type() {
        return subtitle_type;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSymbol_money() {
        return symbol_money;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTitle3() {
        return title3;
    }

    public String getTitle4() {
        return title4;
    }

    public int getTypes() {
        return types;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setFee_desc(String fee_desc) {
        this.fee_desc = fee_desc;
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

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMoney_reference(String money_reference) {
        this.money_reference = money_reference;
    }

    public void setPay_desc(String pay_desc) {
        this.pay_desc = pay_desc;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setSell_type(int sell_type) {
        this.sell_type = sell_type;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitle_type(int subtitle_type) {
        this.subtitle_type = subtitle_type;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSymbol_money(String symbol_money) {
        this.symbol_money = symbol_money;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public void setTitle4(String title4) {
        this.title4 = title4;
    }

    public void setTypes(int types) {
        this.types = types;
    }


}
