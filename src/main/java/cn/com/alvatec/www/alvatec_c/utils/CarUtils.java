/*
 * Turns car ids into display names, picture file names and colour lists by cutting the id into
 * prefixes and looking them up in the global maps held on AM. A full type id has nine characters:
 * the first three are the brand id and the first six the series id. A series or brand id is
 * therefore a prefix of the type id. The name lookups return an empty string when the id has the
 * wrong length, a map is missing or empty, or no entry matches.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarUtils {

    /**
     * 品牌-车系-型号
     */
    public static String getCarAllName(String carTypeId) {
        String name = "";
        String carSerId = "";
        String carBrandId = "";
        // Only a nine-character type id is resolved: for "123456789" the brand key is "123" and
        // the series key is "123456". Any other length returns "".
        if (carTypeId != null && carTypeId.length() == 9) {
            carSerId = carTypeId.substring(0, 6);
            carBrandId = carTypeId.substring(0, 3);
            String typename = "";
            String sername = "";
            String brandname = "";

            if (AM.brand_map != null && AM.brand_map.size() > 0) {
                BRAND_T brand_t = AM.brand_map.get(carBrandId);
                if (brand_t != null 
                ) {
                    brandname = brand_t.name;
                }
            }
            if (AM.series_map != null && AM.series_map.size() > 0) {
                SERIES_T series_t = AM.series_map.get(carSerId);
                if (series_t != null) {
                    sername = series_t.name;
                }
            }
            if (AM.type_map != null && AM.type_map.size() > 0) {
                TYPE_T type_t = AM.type_map.get(carTypeId);
                if (type_t != null) {
                    typename = type_t.name;
                }
            }
            // Parts that were not found stay empty, but the separators are kept, so a missing
            // series gives the brand and the type with four spaces between them.
            name = brandname + "  " + sername + "  " + typename;

        }
        return name;
    }

    public static String getCarBrandName(String carId) {
        String name = "";
        if (carId == null) {
            return name;
        }
        String carBrandId = carId;
        // Ids shorter than three characters are used whole as the brand key rather than being cut.
        if (carId.length() >= 3) {
            carBrandId = carId.substring(0, 3);
        }
        if (AM.brand_map != null && AM.brand_map.size() > 0) {
            BRAND_T brand_t = AM.brand_map.get(carBrandId);
            if (brand_t != null) {
                name = brand_t.name;
            }
        }
        return name;
    }

    public static String getCarTypeName(String carTypeId) {
        String name = "";

        // Unlike the series lookup, this one needs the exact nine-character id, and the whole id
        // is the map key.
        if (carTypeId != null && carTypeId.length() == 9) {
            String typename = "";

            if (AM.type_map != null && AM.type_map.size() > 0) {
                TYPE_T type_t = AM.type_map.get(carTypeId);
                if (type_t != null) {
                    typename = type_t.name;
                }
            }
            name = typename;

        }
        return name;
    }

    public static String getCarSeriesName(String carId) {
        String name = "";
        String carSerId = "";
        // Any id of six or more characters is accepted, so both series ids and type ids resolve
        // through their six-character series prefix.
        if (carId != null && carId.length() >= 6) {
            carSerId = carId.substring(0, 6);

            if (AM.series_map != null && AM.series_map.size() > 0) {
                SERIES_T series_t = AM.series_map.get(carSerId);
                if (series_t != null) {
                    name = series_t.name;
                }
            }

        }
        return name;
    }

    /**
     * 获取车系所属
     */
    public static String getCarBelong(String carId) {
        String name = "";
        String carSerId = "";
        if (carId != null && carId.length() >= 6) {
            carSerId = carId.substring(0, 6);

            if (AM.series_map != null && AM.series_map.size() > 0) {
                SERIES_T series_t = AM.series_map.get(carSerId);
                if (series_t != null) {
                    // Returns the series' belong field instead of its name, using the same prefix
                    // rule as getCarSeriesName.
                    name = series_t.belong;
                }
            }

        }
        return name;
    }

    /**
     * 车系图片
     */
    public static String getSerCarPicName(String carId) {
        String name = "";
        //品牌ID三位(3)+车系ID三位(3)+楷模ID三位(3)
        if (carId.length() == 9) {
            String sid = carId.substring(0, 6);
            name="s"+sid+".png";
        } else if (carId.length() == 6) {
            name="s"+carId+".png";
        } else {
            //没有图片
            name="s.png";
        }
        return name;
    }

    /**
     * 品牌图片
     */
    public static String getBrandCarPicName(String carId) {
        String name = "";
        //品牌ID三位(3)+车系ID三位(3)+楷模ID三位(3)
        if (carId.length() == 3) {
            name="b"+carId+".png";
        } else if (carId.length() == 9||carId.length() == 6) {
            String sid = carId.substring(0, 3);
            name="b"+sid+".png";
        } else {
            //没有图片
            name="b.png";
        }
        return name;
    }
    
    /**
     * 获取车系颜色
     */
    public static List<String> getCarOutColor(String carId) {

        List<String> colorNameList = new ArrayList<String>();
        String carSerId = "";
        // For any other length carSerId stays empty, and because each compared key prefix has six
        // characters, the result is then an empty list.
        if (carId != null && carId.length() == 9) {
            carSerId = carId.substring(0, 6);
        } else if (carId != null && carId.length() == 6) {
            carSerId = carId;
        }
        if (AM.outColor_map != null) {
            Iterator<Map.Entry<String, String>> it = AM.outColor_map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String colorId = entry.getKey();
                // The prefix comparison collects every colour whose key starts with the series id.
                // The list order follows the map's iteration order.
                String sid= colorId.substring(0, 6);
                if (sid.equals(carSerId)) {
                    //添加
                    colorNameList.add(entry.getValue());
                }
            }
        }
        return colorNameList;
    }

    /**
     * 获取外观颜色名字
     */
    public static String getOutColor(String colorId){
        String color = "";
        // Null or empty ids skip the lookup and return an empty string, as do ids that are missing
        // from the map.
        if(colorId != null && !"".equals(colorId)){
            if(AM.outColor_map != null){
                String colorName = AM.outColor_map.get(colorId);
                if(colorName != null){
                    color = colorName;
                }
            }
        }
        return color;
    }
}
