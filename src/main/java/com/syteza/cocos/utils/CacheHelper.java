/*
 * Holds one fixed JSON answer and hands it out unchanged through a static getter: a status field,
 * then data.result as a list of entries that each have a title, an icon address and a page url.
 */
package com.syteza.cocos.utils;

public class CacheHelper {

    /**
     * The bundled default answer of /shopping/shoppinglistnav, shown before the first network
     * answer arrives.
     */
    private static final String CACHE_NAV_DISCOUNT = "{\"status\":\"0\",\"data\":{\"result\":["
            + "{\"title\":\"淘宝\",\"icon\":\"http://www.taobao.com/favicon.ico\",\"url\":\"http://www.taobao.com\"},"
            + "{\"title\":\"天猫\",\"icon\":\"http://www.tmall.com/favicon.ico\",\"url\":\"http://www.tmall.com\"},"
            + "{\"title\":\"京东\",\"icon\":\"http://www.jd.com/favicon.ico\",\"url\":\"http://www.jd.com\"},"
            + "{\"title\":\"苏宁易购\",\"icon\":\"http://www.suning.com/favicon.ico\",\"url\":\"http://www.suning.com\"},"
            + "{\"title\":\"唯品会\",\"icon\":\"http://www.vip.com/favicon.ico\",\"url\":\"http://www.vip.com\"},"
            + "{\"title\":\"当当\",\"icon\":\"http://www.dangdang.com/favicon.ico\",\"url\":\"http://www.dangdang.com\"}"
            + "]}}";

    /**
     * Returns the same constant every call, so any edit to the text must keep it valid JSON of the
     * same shape.
     */
    public static String getCacheNavDiscount() {
        return CACHE_NAV_DISCOUNT;
    }
}
