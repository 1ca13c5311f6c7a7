/*
 * Parses a config JSON object into per-platform app keys and a map from adspace id to the
 * placements usable on this device. The constructor runs both parsers at once, so a missing
 * appkeys or adspaces section throws and no AdConfig is built. Placements are filtered by device
 * brand and by DislikeManager while parsing; getPosition instead rereads the raw root on each
 * call.
 */
package com.ak.torch.config;

import com.ak.base.log.AkLogger;
import com.ak.base.utils.DeviceInfo;
import com.ak.torch.core.dislike.DislikeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {

    private JSONObject root;

    private List<AppKey> appKeys;
    private HashMap<String, List<AdPlacement>> adSpaces;

    /**
     * A null root leaves appKeys and adSpaces null instead of throwing; a non-null root must hold
     * both sections or the JSONException reaches the caller.
     */
    public AdConfig(JSONObject root) throws JSONException {
        this.root = root;
        if (this.root != null) {
            appKeys = parseAppKeys();
            adSpaces = parseAdSpaces();
        }
    }

    private List<AppKey> parseAppKeys() throws JSONException {
        JSONArray array = root.optJSONArray("appkeys");
        List<AppKey> temp = new ArrayList<>();
        // A missing or empty appkeys array fails the whole config, while single entries that are
        // not objects or are empty objects are skipped below.
        if (array == null || array.length() <= 0) {
            throw new JSONException("配置文件，appkeys缺失");
        }

        JSONObject appKeyJson;
        AppKey appKeyObject;
        for (int i = 0; i < array.length(); i++) {
            appKeyJson = array.optJSONObject(i);
            if (appKeyJson != null && appKeyJson.keys().hasNext()) {
                appKeyObject = new AppKey(appKeyJson);
                temp.add(appKeyObject);
            }
        }
        return temp;
    }

    private HashMap<String, List<AdPlacement>> parseAdSpaces() throws JSONException {
        JSONArray array = root.optJSONArray("adspaces");
        // isNull(0) is also true for an empty array, so a missing or empty adspaces section both
        // throw.
        if (array == null || array.isNull(0)) {
            throw new JSONException("配置文件，adspaces缺失");
        }

        HashMap<String, List<AdPlacement>> temp = new HashMap<>();
        // adspace里面只对应一个json
        JSONObject json = array.optJSONObject(0);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String spaceId = iterator.next();
            // A space that fails to parse is printed and left out of the map, so the other spaces
            // still load.
            try {
                temp.put(spaceId, parseAdList(spaceId, json.optJSONObject(spaceId)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    private static List<AdPlacement> parseAdList(String spaceId, JSONObject json) throws JSONException {
        if (json == null || !json.keys().hasNext()) {
            throw new JSONException("配置文件聚合广告位缺失");
        }

        // A missing adcount becomes -1; this value is copied onto every placement kept for the
        // space.
        int adCount = json.optInt("adcount", -1);
        JSONArray array = json.optJSONArray("list");
        if (array == null) {
            throw new JSONException("配置文件聚合广告位缺失");
        }

        List<AdPlacement> temp = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {

            AdPlacement adPlacement = null;
            try {
                // Entries that AdPlacement rejects are skipped without failing the rest of the
                // space.
                adPlacement = new AdPlacement(array.optJSONObject(i));
            } catch (JSONException ignore) {
            }

            if (adPlacement == null) {
                continue;
            }

            int plId = adPlacement.getPlId();
            String brand = DeviceInfo.getBrand();

            // 厂商平台只在对应品牌的设备上使用
            boolean complianceState = true;
            // Ids 7, 5, 4 and 10 are kept only when the brand matches case-insensitively: plId 5
            // on brand "Xiaomi" stays, but on "samsung" it is dropped and logged. Id 10 accepts
            // either of two brands, and any other id is kept on every device.
            switch (plId) {
                case 7:
                    complianceState = brand.equalsIgnoreCase("vivo");
                    if (!complianceState) {
                        AkLogger.debug("filter vivo:" + brand);
                    }
                    break;
                case 5:
                    complianceState = brand.equalsIgnoreCase("xiaomi");
                    if (!complianceState) {
                        AkLogger.debug("filter xiaomi:" + brand);
                    }
                    break;
                case 4:
                    complianceState = brand.equalsIgnoreCase("OPPO");
                    if (!complianceState) {
                        AkLogger.debug("filter OPPO:" + brand);
                    }
                    break;
                case 10:
                    complianceState = brand.equalsIgnoreCase("HUAWEI") || brand.equalsIgnoreCase("HONOR");
                    if (!complianceState) {
                        AkLogger.debug("filter HUAWEI:" + brand);
                    }
                    break;
            }
            // Placements that pass the brand check are still dropped if DislikeManager reports
            // them disliked for this space.
            if (complianceState && !DislikeManager.getInstance().isDisliked("", adPlacement.getPlId(), spaceId, -1)) {
                adPlacement.setAdCount(adCount);
                adPlacement.setSpaceKey(spaceId);
                temp.add(adPlacement);
            }
        }
        return temp;
    }

    /**
     * @return 配置中各平台的appkey
     */
    public final List<AppKey> getAppKeys() {
        return appKeys;
    }

    /**
     * @return 按adspaceid分组的广告位配置
     */
    public final HashMap<String, List<AdPlacement>> getAdSpaces() {
        return adSpaces;
    }

    /**
     * @param keyOfSpace adspaceid
     * @return 传入的当前Adspaceid对应的广告展示位置，默认0
     */
    public final String getPosition(String keyOfSpace) throws JSONException {
        // An unknown keyOfSpace returns "0", but a matching space that lacks a string position
        // makes getJSONObject or getString throw.
        JSONArray array = root.optJSONArray("adspaces");
        if (array == null || array.length() == 0) {
            throw new JSONException("配置文件，adspaces缺失");
        }

        // adspace里面只对应一个json
        JSONObject json = array.optJSONObject(0);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String spaceId = iterator.next();
            if (spaceId.equals(keyOfSpace)) {
                return json.getJSONObject(spaceId).getString("position");
            }
        }
        return "0";
    }
}
