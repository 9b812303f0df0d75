/*
 * Joins two strings with +, so a null argument appears as the text null; for example concat(null,
 * "x") gives "nullx".
 */
package app.util2;

public class StringUtil {
    // 汉语叫"联接","拼接"或"合成"

    public static String concat(String a, String b) {
        return a + b;
    }
}
