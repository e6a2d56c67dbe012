/*
 * Maps region code strings to names using one JSON object loaded from the city_code.json asset
 * into the shared cityJson field. Every public lookup loads that object lazily before use. The
 * list and search methods build candidate codes arithmetically and keep those that getCodeName
 * resolves to a non-empty name.
 */
package net.minerex.newapp.data.pojo;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.app.XiciApp;

import org.json.JSONException;
import org.json.JSONObject;

public class CityCodeUtils {
    /**
     * Null until the first successful parse; a failed parse leaves it null, so the next call tries
     * again.
     */
    private static JSONObject cityJson;

    public static List<String> getProvinceList() {

        if (cityJson == null) {
            try {
                cityJson = new JSONObject(getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<String> list = new ArrayList<>();

        // code / 10000 is 14211, so candidates run from 142110000 (i = 0) to 142900000 (i = 79),
        // stepping by 10000.
        long code = 142110000;
        //计算省份code
        for (int i = 0; i < 80; i++) {
            String provinceCode = "" + ((code / 10000) + i) * 10000;
            //拼接成String

            //将所有省份存储
            if (getCodeName(provinceCode) != null && !getCodeName(provinceCode).equals("")) {
                list.add(provinceCode);
            }
        }
        return list;
    }

    public static List<String> getCityList(String Code) {
        if (cityJson == null) {
            try {
                cityJson = new JSONObject(getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Drops the last two digits and steps the hundreds. For 142320000 the base is 1423200,
        // giving 142320100 up to 142329900. The input code itself is never a candidate. A
        // non-numeric input throws NumberFormatException.
        long code = Long.parseLong(Code);
        code = code / 100;
        List<String> list = new ArrayList<>();
        //计算城市code
        for (int i = 1; i < 100; i++) {
            String cityCode = "" + ((code) + i) * 100;
            //将所有城市存储
            if (getCodeName(cityCode) != null && !getCodeName(cityCode).equals("")) {
                list.add(cityCode);
            }
        }
        return list;
    }

    public static String getCodeName(String code) {
        if (cityJson == null) {
            try {
                cityJson = new JSONObject(getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // optString returns an empty string for an unknown code, so callers test for empty.
        return cityJson.optString(code);
    }

    public static String getCode(String cityName) {
        if (cityJson == null) {
            try {
                cityJson = new JSONObject(getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Searches only under the fixed base 142320000, whose int product fits easily. It returns
        // the first code whose name equals cityName; with no match, it returns the last candidate
        // tried, 142329900.
        long code = 14232 * 10000;
        code = code / 100;
        String cityCode = "";
        //按城市名查找对应的城市code
        for (int i = 1; i < 100; i++) {
            cityCode = "" + ((code) + i) * 100;
            if (getCodeName(cityCode) != null && getCodeName(cityCode).equals(cityName)) {
                break;
            }
        }
        return cityCode;
    }

    public static String getJson() {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            BufferedReader bf;

            AssetManager assetManager = XiciApp.getContext().getAssets();

            bf = new BufferedReader(new InputStreamReader(assetManager.open("city_code.json")));

            String line;

            // Lines are joined with no separator, which JSON tolerates; on IOException the text
            // read so far is returned.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);

            }

        } catch (IOException e) {
            e.printStackTrace();

        }
        return stringBuilder.toString();
    }


}
